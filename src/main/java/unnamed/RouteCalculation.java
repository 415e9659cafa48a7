package unnamed;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.json.JSONObject;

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
            case 2: {
                CellSource cells = (CellSource) owner;
                ((CancelFlag) extra).throwIfCancelled();
                // Squares are named by their id ("-1" for the one below zoom 6) in the index's folder.
                String name = Long.toString(((long[]) data)[0]);
                if (!((HashSet) cells.cellSet).contains(name)) {
                    return null;
                }
                String url = cells.baseDir + ((JSONObject) cells.indexJson).optString("dir") + "/" + name;
                byte[] bytes = OfflineRegions.fetchBytes(url, (String) cells.appKey);
                if (bytes == null) {
                    throw new IOException("The map host has no " + url);
                }
                return bytes;
            }
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
