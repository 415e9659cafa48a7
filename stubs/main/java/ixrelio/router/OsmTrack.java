// Stand-in for the offline router's found track (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

import java.util.ArrayList;

/** A computed route: its points in order and its length in metres. */
public class OsmTrack {
    public final ArrayList<OsmNodeNamed> nodes = new ArrayList<>();
    public double distance;
}
