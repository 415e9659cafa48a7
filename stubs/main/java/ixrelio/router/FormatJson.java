// Stand-in for the offline router's GeoJSON writer (ixrelio.router); only what RouteRequestHandler uses.
package ixrelio.router;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Writes a track as a GeoJSON FeatureCollection with one LineString. */
public class FormatJson {
    public final RoutingContext rc;

    public FormatJson(RoutingContext rc) {
        this.rc = rc;
    }

    public String format(OsmTrack track) {
        try {
            JSONArray coordinates = new JSONArray();
            for (OsmNodeNamed node : track.nodes) {
                coordinates.put(new JSONArray().put(node.lon).put(node.lat));
            }
            String profile = new File(rc.localFunction).getName().replaceFirst("\\.brf$", "");
            JSONObject properties = new JSONObject().put("creator", "offline router stand-in").put("profile", profile)
                    .put("track-length", String.valueOf(Math.round(track.distance)));
            for (Map.Entry<String, String> param : rc.keyValues.entrySet()) {
                properties.put(param.getKey(), param.getValue());
            }
            JSONObject feature = new JSONObject().put("type", "Feature").put("properties", properties)
                    .put("geometry", new JSONObject().put("type", "LineString").put("coordinates", coordinates));
            return new JSONObject().put("type", "FeatureCollection").put("features", new JSONArray().put(feature)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
