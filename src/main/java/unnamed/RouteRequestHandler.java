/*
 * Answers offline routing queries from local files. route parses a URL-style query and uses
 * hasRouteData to confirm that the profile, the lookup table and every waypoint's 5-degree segment
 * file exist. It then runs the routing engine and returns an HTTP-like status with a JSON track or
 * an error text. coverageBoxes is volatile, so a replacement made by another thread is seen.
 */
package unnamed;

import ixrelio.router.FormatJson;
import ixrelio.router.OsmNodeNamed;
import ixrelio.router.OsmTrack;
import ixrelio.router.RoutingContext;
import ixrelio.router.RoutingEngine;
import ixrelio.router.RoutingParamCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class RouteRequestHandler {
  public final File segmentDir;
  public final File profileDir;
  public final int memoryClass;
  // Known coverage boxes as {minLon, minLat, maxLon, maxLat}; null skips the check
  public volatile ArrayList coverageBoxes;

  public RouteRequestHandler(File segmentDir, File profileDir, int memoryClass) {
    this.segmentDir = segmentDir;
    this.profileDir = profileDir;
    this.memoryClass = memoryClass;
  }

  // Segment files cover 5x5 degree cells named after their lower-left corner, e.g. E5_N45.rd5
  public static String tileName(double lon, double lat) {
    // Floor rather than truncation sends negatives down: lon -3.2 gives floor(-0.64) = -1, times 5
    // = -5, named W5; lat 47.1 gives N45, so the file is W5_N45.rd5.
    int lonSegment5 = (int) Math.floor(lon / 5.) * 5;
    int latSegment5 = (int) Math.floor(lat / 5.) * 5;
    return (lonSegment5 < 0 ? "W" + -lonSegment5 : "E" + lonSegment5)
        + "_"
        + (latSegment5 < 0 ? "S" + -latSegment5 : "N" + latSegment5)
        + ".rd5";
  }

  public final boolean hasRouteData(String lonLats, String profile) {
    // The profile must be 1 to 40 lowercase letters, digits or hyphens, so it cannot contain
    // slashes or dots.
    if (lonLats == null || profile == null || !PROFILE_PATTERN.matcher(profile).matches()) {
      return false;
    }
    if (!new File(profileDir, profile + ".brf").isFile()
        || !new File(profileDir, "lookups.dat").isFile()) {
      return false;
    }
    String[] lonLatPairs = lonLats.split("\\|");
    if (lonLatPairs.length < 2) {
      return false; // a route needs at least two waypoints
    }
    for (String uncheckedLonLatString : lonLatPairs) {
      String[] lonLatPair = uncheckedLonLatString.split(",");
      if (lonLatPair.length < 2) {
        return false;
      }
      try {
        double lon = Double.parseDouble(lonLatPair[0]);
        double lat = Double.parseDouble(lonLatPair[1]);
        // Reads the volatile field into a local, so the null check and the loop see the same list.
        ArrayList currentBoxes = coverageBoxes;
        if (currentBoxes != null) {
          boolean inside = false;
          for (Object tile : currentBoxes) {
            double[] box = (double[]) tile;
            // Bounds are inclusive, so a point on an edge counts as covered; one containing box is
            // enough.
            if (lon >= box[0] && lon <= box[2] && lat >= box[1] && lat <= box[3]) {
              inside = true;
              break;
            }
          }
          if (!inside) {
            return false;
          }
        }
        // Checked per waypoint, so each waypoint's cell file must exist; cells crossed between
        // waypoints are not checked.
        if (!new File(segmentDir, tileName(lon, lat)).isFile()) {
          return false;
        }
      } catch (NumberFormatException e) {
        return false; // malformed lonlats pair
      }
    }
    return true;
  }

  public final RouteResult route(String query, RouteSink sink) {
    try {
      RoutingParamCollector paramCollector = new RoutingParamCollector();
      // Prefixed with a path so the raw query is parsed as a URL's parameters.
      Map<String, String> params = paramCollector.getUrlParams("/brouter?" + query);
      String profile = params.get("profile");
      String lonLats = params.get("lonlats");
      if (!hasRouteData(lonLats, profile)) {
        return new RouteResult(400, "The phone has no map data for this route");
      }
      RoutingContext routingCtx = new RoutingContext();
      routingCtx.memoryclass = memoryClass;
      routingCtx.localFunction = new File(profileDir, profile + ".brf").getPath();
      List<OsmNodeNamed> waypoints = paramCollector.getWayPointList(lonLats);
      // profile is removed before setParams, after its file path has been put into localFunction.
      params.remove("profile");
      if (params.containsKey("engineMode")) {
        return new RouteResult(400, "engineMode is not supported offline");
      }
      paramCollector.setParams(routingCtx, waypoints, params);
      RoutingEngine engine = new RoutingEngine(null, null, segmentDir, waypoints, routingCtx, 0);
      engine.quite = true;
      // The engine is handed to the sink before the cancelled check; a cancel already set returns
      // 499 without running.
      sink.engine = engine;
      if (sink.cancelled) return new RouteResult(499, "cancelled");
      engine.doRun(60000);
      String errorMessage = engine.getErrorMessage();
      if (errorMessage != null) return new RouteResult(400, errorMessage);

      OsmTrack track = engine.getFoundTrack();
      if (track == null) return new RouteResult(400, "no track found");
      return new RouteResult(200, new FormatJson(routingCtx).format(track));

    } catch (Throwable e) {
      // Any failure, Errors included, becomes status 500, and a null message becomes the text
      // "null".
      return new RouteResult(500, String.valueOf(e.getMessage()));
    }
  }

  public static final Pattern PROFILE_PATTERN = Pattern.compile("[a-z0-9-]{1,40}");
}
