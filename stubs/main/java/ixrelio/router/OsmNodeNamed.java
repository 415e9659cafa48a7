// Stand-in for the offline router's named waypoint (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

/** A waypoint of a route request, in degrees. */
public class OsmNodeNamed {
    public double lon;
    public double lat;
    public String name;
}
