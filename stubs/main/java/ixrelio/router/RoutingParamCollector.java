// Stand-in for the offline router's request parameter reader (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads a route request's parameters and waypoints into a routing context. */
public class RoutingParamCollector {

    /** The query parameters of url, decoded, in a map the caller may change. */
    public Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Waypoints from "lon,lat[,name]|lon,lat..."; a malformed point throws NumberFormatException. */
    public List<OsmNodeNamed> getWayPointList(String lonLats) {
        List<OsmNodeNamed> waypoints = new ArrayList<>();
        for (String point : lonLats.split("\\|")) {
            String[] parts = point.split(",");
            if (parts.length < 2) {
                throw new NumberFormatException("bad waypoint " + point);
            }
            OsmNodeNamed node = new OsmNodeNamed();
            node.lon = Double.parseDouble(parts[0]);
            node.lat = Double.parseDouble(parts[1]);
            node.name = parts.length > 2 ? parts[2] : "via" + waypoints.size();
            waypoints.add(node);
        }
        return waypoints;
    }

    /** Keeps the request's remaining parameters (lonlats aside) in the context. */
    public void setParams(RoutingContext rc, List<OsmNodeNamed> waypoints, Map<String, String> params) {
        rc.keyValues.putAll(params);
        rc.keyValues.remove("lonlats");
    }
}
