package unnamed;

import android.util.Log;

/** Reports a rejected plugin input to the log and returns; the caller goes on with null. */
public final class RejectLog {

    private RejectLog() {
    }

    public static void report(String message) {
        Log.w("RejectLog", message);
    }
}
