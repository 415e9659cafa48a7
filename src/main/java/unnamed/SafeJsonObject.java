package unnamed;

import org.json.JSONObject;

/** The JSONObject the crash-report session files are written from. */
public final class SafeJsonObject extends JSONObject {
}
