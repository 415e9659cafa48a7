// Stand-in for the offline router's engine (ixrelio.router); only what RouteRequestHandler and RouteResponse use.
// It routes in straight lines: the track runs through the waypoints in order, once every waypoint's segment file,
// the profile and lookups.dat are found.
package ixrelio.router;

import java.io.File;
import java.util.List;

/** Computes a route through the waypoints from the segment files. */
public class RoutingEngine {
    public boolean quite;
    private final File segmentDir;
    private final List<OsmNodeNamed> waypoints;
    private final RoutingContext rc;
    private volatile boolean terminated;
    private String errorMessage;
    private OsmTrack foundTrack;

    public RoutingEngine(String outfileBase, String logfileBase, File segmentDir, List<OsmNodeNamed> waypoints,
                         RoutingContext rc, int engineMode) {
        this.segmentDir = segmentDir;
        this.waypoints = waypoints;
        this.rc = rc;
    }

    public void doRun(long maxRunningTime) {
        File profile = new File(rc.localFunction);
        if (!profile.isFile() || !new File(profile.getParentFile(), "lookups.dat").isFile()) {
            errorMessage = "profile " + profile.getName() + " or lookups.dat is missing";
            return;
        }
        if (waypoints.size() < 2) {
            errorMessage = "a route needs two waypoints or more";
            return;
        }
        OsmTrack track = new OsmTrack();
        for (OsmNodeNamed node : waypoints) {
            if (terminated) {
                errorMessage = "route calculation terminated";
                return;
            }
            String segment = segmentName(node.lon, node.lat);
            if (!new File(segmentDir, segment).isFile()) {
                errorMessage = "segment " + segment + " is missing for " + node.lon + "," + node.lat;
                return;
            }
            if (!track.nodes.isEmpty()) {
                track.distance += metres(track.nodes.get(track.nodes.size() - 1), node);
            }
            track.nodes.add(node);
        }
        foundTrack = track;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public OsmTrack getFoundTrack() {
        return foundTrack;
    }

    public void terminate() {
        terminated = true;
    }

    // The 5x5 degree segment holding the point, named after its lower-left corner (E5_N45.rd5).
    private static String segmentName(double lon, double lat) {
        int x = (int) Math.floor(lon / 5.0) * 5;
        int y = (int) Math.floor(lat / 5.0) * 5;
        return (x < 0 ? "W" + -x : "E" + x) + "_" + (y < 0 ? "S" + -y : "N" + y) + ".rd5";
    }

    // Great-circle distance on a sphere of radius 6371 km.
    private static double metres(OsmNodeNamed a, OsmNodeNamed b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
