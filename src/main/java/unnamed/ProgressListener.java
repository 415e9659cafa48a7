package unnamed;

import org.json.JSONObject;

/** Receives every progress object OfflineRegionManager publishes, with its queue. */
public interface ProgressListener {
    void onProgress(JSONObject progress);
}
