/*
 * Parses one JSON description of an offline map region and checks it, throwing JSONException at
 * the first field that breaks a rule, so a constructed instance holds only checked values. The
 * constructor reads the id, title, bounding box, tile sources with their zoom ranges, a routing
 * switch and asset paths. paddedBounds derives a slightly widened box from the stored one, clamped
 * to the allowed range. segmentNames lists names for the 5-degree cells covering the box when
 * routing is on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MapSourceSpec {
    public final JSONObject json;
    public final String id;
    public final String title;
    public final double minLon;
    public final double minLat;
    public final double maxLon;
    public final double maxLat;
    public final ArrayList sourceNames;
    public final HashMap zoomRanges;
    public final boolean routingEnabled;
    public final ArrayList assetPaths;

    /**
     * Widens each side by 0.1 degree, then clamps to ±180 longitude and ±85 latitude. For example,
     * minLon -179.95 becomes -180.05 and is clamped to -180.
     */
    public final double[] paddedBounds() {
        return new double[]{
            Math.max(-180.0, this.minLon - 0.1),
            Math.max(-85.0, this.minLat - 0.1),
            Math.min(180.0, this.maxLon + 0.1),
            Math.min(85.0, this.maxLat + 0.1)
        };
    }

    public final ArrayList segmentNames() {
        ArrayList names = new ArrayList();
        if (!this.routingEnabled) {
            return names;
        }

        // Floor division snaps each edge down to a multiple of 5, negatives included. For example,
        // minLon -3 gives floor(-0.6) = -1, so the first cell starts at -5.
        int minTileX = (int) Math.floor(this.minLon / 5.0) * 5;
        // Subtracting 1e-9 keeps an edge lying exactly on a cell border from adding a cell beyond
        // the box. For example, minLon 7 and maxLon 10 give floor(9.999…/5) * 5 = 5, so only the
        // cell at x = 5 is listed.
        int maxTileX = (int) Math.floor((this.maxLon - 1e-9) / 5.0) * 5;
        int minTileY = (int) Math.floor(this.minLat / 5.0) * 5;
        int maxTileY = (int) Math.floor((this.maxLat - 1e-9) / 5.0) * 5;

        for (int x = minTileX; x <= maxTileX; x += 5) {
            for (int y = minTileY; y <= maxTileY; y += 5) {
                // The point passed is offset 0.5 from the cell corner, so it lies inside the cell
                // and not on its border.
                names.add(RouteRequestHandler.tileName(x + 0.5, y + 0.5));
            }
        }
        return names;
    }

    public MapSourceSpec(JSONObject json) throws JSONException {
        this.sourceNames = new ArrayList();
        this.zoomRanges = new HashMap();
        this.assetPaths = new ArrayList();

        this.json = json;
        this.id = json.getString("id");
        // The id must match OfflineRegions.idPattern in full, not just contain a match.
        if (!OfflineRegions.idPattern.matcher(this.id).matches()) {
            throw new JSONException("bad id");
        }

        this.title = json.optString("title", this.id);
        // The array is read as minLon, minLat, maxLon, maxLat. An array with fewer than four
        // entries throws JSONException from getDouble.
        JSONArray bbox = json.getJSONArray("bbox");
        this.minLon = bbox.getDouble(0);
        this.minLat = bbox.getDouble(1);
        this.maxLon = bbox.getDouble(2);
        this.maxLat = bbox.getDouble(3);

        // Written with negations so that NaN values are rejected too
        if (!(this.minLon < this.maxLon) || !(this.minLat < this.maxLat)
            || !(this.minLon >= -180.0) || !(this.maxLon <= 180.0)
            || !(this.minLat >= -85.0) || !(this.maxLat <= 85.0)) {
            throw new JSONException("bad bbox");
        }

        JSONArray sources = json.optJSONArray("sources");
        // A missing sources array leaves both sourceNames and zoomRanges empty.
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            String name = source.getString("name");
            if (!OfflineRegions.sourceNames.contains(name)) {
                throw new JSONException("unknown source " + name);
            }
            // Zooms default to 0 and 14, and must satisfy 0 ≤ min ≤ max ≤ 16. A repeated name is
            // appended again to sourceNames, and its later range replaces the earlier one in
            // zoomRanges.
            int minZoom = source.optInt("minzoom", 0);
            int maxZoom = source.optInt("maxzoom", 14);
            if (minZoom < 0 || maxZoom > 16 || minZoom > maxZoom) {
                throw new JSONException("bad zooms");
            }
            this.sourceNames.add(name);
            this.zoomRanges.put(name, new int[]{minZoom, maxZoom});
        }

        // Routing defaults to on when the key is absent.
        this.routingEnabled = json.optBoolean("routing", true);

        JSONArray assets = json.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            String path = assets.getString(i);
            // Each path must start with /map-assets/, contain no "..", and be at most 300
            // characters long.
            if (!path.startsWith("/map-assets/") || path.contains("..") || path.length() > 300) {
                throw new JSONException(new StringBuilder().append("bad asset ").append(path).toString());
            }
            this.assetPaths.add(path);
        }
    }
}
