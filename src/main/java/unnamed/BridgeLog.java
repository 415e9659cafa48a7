package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

/** The bridge's log (tag "Capacitor"), and the status check of a provider package. */
public final class BridgeLog {
    private static final String TAG = "Capacitor";
    // Which role a BridgeLog instance plays for its creator.
    public final int kind;
    // Kind 19, a local notification's attachment (AppUtils.parseNotificationOptions).
    public String id;
    public String url;
    public JSONObject options;

    public BridgeLog(int kind) {
        this.kind = kind;
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    /** The tag for a part of the bridge: "Capacitor/" and the part. */
    public static String tag(String part) {
        return TAG + "/" + part;
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void log(String message, Exception error) {
        Log.e(TAG, message, error);
    }

    /** 3 when the package is installed and enabled, 2 when it is installed but disabled, else 1. */
    public static int packageStatus(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled ? 3 : 2;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
