// Stand-in for the offline router's found track (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

/** A computed route. */
public class OsmTrack {
}
