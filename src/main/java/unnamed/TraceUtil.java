/*
 * Begins a named system trace section, which Trace.endSection must close on the same thread.
 */
package unnamed;

import android.os.Trace;

/** Trace sections. */
public abstract class TraceUtil {
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }
}
