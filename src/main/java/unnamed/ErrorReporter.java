/*
 * Gives callers one logging facade under a single tag. Each method writes its message at info,
 * warn or error level, sometimes with a value or name appended, and then returns without throwing.
 */
package unnamed;

import android.util.Log;

/**
 * Reports a failed check or a failure to the log and returns; every caller goes on with its own
 * fallback (a null, a 0, an unresolved call) after the report.
 */
public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    private ErrorReporter() {
    }

    public static void report() {
        Log.w(TAG, "failed check");
    }

    public static void report(String message) {
        Log.w(TAG, message);
    }

    /**
     * Logs at error level with the stack trace; reportFailure does the same for any Throwable.
     */
    public static void report(Exception error) {
        Log.e(TAG, "unexpected failure", error);
    }

    /**
     * The value is appended directly after the message with no separator, so "count=" with 3 logs
     * "count=3", and a null value logs "null".
     */
    public static void reportWithValue(String message, Object value) {
        Log.w(TAG, message + value);
    }

    public static void reportFailure(Throwable error) {
        Log.e(TAG, "failure", error);
    }

    /**
     * For the name "config" this logs "config is null" at warn level.
     */
    public static void reportNull(String name) {
        Log.w(TAG, name + " is null");
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warnWith(String message, Object value) {
        Log.w(TAG, message + value);
    }

    /**
     * Unlike report(), this logs the same text at error rather than warn level.
     */
    public static void fail() {
        Log.e(TAG, "failed check");
    }

    public static void fail(String message) {
        Log.e(TAG, message);
    }

    public static void fatal(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, String name) {
        Log.e(TAG, message + name);
    }

    public static void nullArgument(String message) {
        Log.e(TAG, message);
    }

    public static void illegalState(String message) {
        Log.e(TAG, message);
    }

    public static void illegalStateWithValue(String message, Object value) {
        Log.e(TAG, message + value);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void logPair(String message, String name) {
        Log.w(TAG, message + name);
    }

    /**
     * Logs only the throwable and its stack trace at warn level, with no message.
     */
    public static void logThrowable(Throwable error) {
        Log.w(TAG, error);
    }

    /**
     * This is the only method that logs at info level; every other one uses warn or error.
     */
    public static void notice(String message) {
        Log.i(TAG, message);
    }
}
