/*
 * Holds three small helpers: a warning logged only when WARN is enabled for the tag, a check that
 * every listed permission is granted, and a close that logs an IOException instead of throwing it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

/** Logging, permission and closing helpers of the library fragments. */
public final class CrashlyticsFileUtils {

    private CrashlyticsFileUtils() {
    }

    public static String logTag(String tag) {
        return tag;
    }

    public static void warn(String tag, String format, Object... args) {
        String logTag = logTag(tag);
        // Checking first means the message is only formatted when it will be logged; Locale.US
        // makes numbers format the same on every device.
        if (Log.isLoggable(logTag, Log.WARN)) {
            Log.w(logTag, String.format(Locale.US, format, args));
        }
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted, and an empty array yields true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void closeQuietly(Closeable closeable, String message) {
        // A null resource is allowed and is simply skipped.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", message, e);
        }
    }
}
