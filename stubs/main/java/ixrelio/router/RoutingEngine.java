// Stand-in for the offline router's engine (ixrelio.router); only what RouteRequestHandler and RouteResponse use.
package ixrelio.router;

import java.io.File;
import java.util.List;

/** Computes a route through the waypoints from the segment files. */
public class RoutingEngine {
    public boolean quite;

    public RoutingEngine(String outfileBase, String logfileBase, File segmentDir, List<OsmNodeNamed> waypoints,
                         RoutingContext rc, int engineMode) {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public void doRun(long maxRunningTime) {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public String getErrorMessage() {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public OsmTrack getFoundTrack() {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }

    public void terminate() {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }
}
