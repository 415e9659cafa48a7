// Stand-in for the offline router's routing context (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

import java.util.HashMap;
import java.util.Map;

/** Settings of one route calculation. */
public class RoutingContext {
    public int memoryclass;
    // Path of the profile (.brf) file.
    public String localFunction;
    // The request's other parameters, as setParams leaves them.
    public Map<String, String> keyValues = new HashMap<>();
}
