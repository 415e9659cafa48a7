// Stand-in for the offline router's routing context (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

/** Settings of one route calculation. */
public class RoutingContext {
    public int memoryclass;
    // Path of the profile (.brf) file.
    public String localFunction;
}
