package unnamed;

import java.util.concurrent.Callable;

/**
 * A background calculation whose three slots mean different things per kind. Kind 1: an offline
 * route (RouteRequestHandler, encoded query, RouteSink) gives a RouteResult. Kind 2: one square of
 * a source's cell index (CellSource, long[]{squareId, x, y}, CancelCheck) gives its bytes, or null
 * when the square is not listed.
 */
public final class RouteCalculation implements Callable<Object> {
    public final Object owner;
    public final Object data;
    public final Object extra;
    public final int kind;

    public RouteCalculation(Object owner, Object data, Object extra, int kind) {
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        switch (kind) {
            case 1:
                return ((RouteRequestHandler) owner).route((String) data, (RouteSink) extra);
            case 2:
                throw new UnsupportedOperationException("not yet: OfflineRegions plugin: regions, PMTiles and their offline tiles");
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
