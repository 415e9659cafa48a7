/*
 * A database step: apply takes an open SQLiteDatabase as its input, sets next_request_ms on the
 * transport_contexts row matching the context's backend name and numeric priority code, and
 * returns null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Sets when the destination may next upload (next_request_ms of its transport_contexts row). */
public final class NextRequestUpdate implements DbFunction {
    public final long time;
    public final DestinationContext context;

    public NextRequestUpdate(long time, DestinationContext context) {
        this.time = time;
        this.context = context;
    }

    @Override
    public Object apply(Object input) {
        ContentValues values = new ContentValues();
        values.put("next_request_ms", time);
        ((SQLiteDatabase) input).update("transport_contexts", values, "backend_name = ? and priority = ?",
                new String[]{context.backendName, String.valueOf(PriorityCodes.toValue(context.priority))});
        // Nothing is returned, and the count of updated rows is dropped, so no matching row leaves
        // the table unchanged without notice.
        return null;
    }
}
