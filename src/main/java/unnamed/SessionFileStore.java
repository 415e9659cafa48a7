/*
 * Static helpers shared by session metadata writes: UTF-8 as the text charset, rollout state
 * serialized as a JSON array, warnings logged under the FirebaseCrashlytics tag, and file
 * deletion; subclasses supply writeKeys.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/** Writes a crash-report session's metadata files. */
public abstract class SessionFileStore {
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public CrashlyticsFileStore fileStore;

    public abstract void writeKeys(String sessionId, Map keys, boolean internal);

    public static void warnEmpty(File file, String message) {
        Log.w("FirebaseCrashlytics", message);
    }

    public static String serializeRollouts(List rolloutsState) {
        // The JSONArray collection constructor wraps each element, so maps and lists in
        // rolloutsState come out as nested JSON.
        return new JSONArray(rolloutsState).toString();
    }

    public static void deleteFile(File file) {
        file.delete();
    }
}
