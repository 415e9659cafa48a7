// Stand-in for the offline router's GeoJSON writer (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

/** Writes a track as a GeoJSON FeatureCollection with one LineString. */
public class FormatJson {
    public final RoutingContext rc;

    public FormatJson(RoutingContext rc) {
        this.rc = rc;
    }

    public String format(OsmTrack track) {
        throw new UnsupportedOperationException("not yet: Routing segments and offline routing");
    }
}
