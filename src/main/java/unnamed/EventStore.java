package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.function.Supplier;

/** The SQLite event store: events, their destinations (transport_contexts) and drop counts. */
public abstract class EventStore {
    // datatransport's default payload encoding.
    public static final PayloadEncoding DEFAULT_ENCODING = new PayloadEncoding("proto");

    public StoreConfig config;
    public WallClock clock;
    public Supplier<?> appNameProvider;

    public abstract SQLiteDatabase getDatabase();

    public abstract void recordDrop(long count, DropReason reason, String transportName);

    public abstract Object inTransaction(DbFunction function);

    /** The row id of the destination's transport_contexts row, or null when it has none. */
    public static Long findContextId(SQLiteDatabase database, DestinationContext context) {
        Cursor cursor = database.query("transport_contexts", new String[]{"_id"}, "backend_name = ? and priority = ?",
                new String[]{context.backendName, String.valueOf(PriorityCodes.toValue(context.priority))}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The events' row ids as an SQL list, e.g. "(3,7)". */
    public static String toIdList(List events) {
        StringBuilder ids = new StringBuilder("(");
        for (Object event : events) {
            if (ids.length() > 1) {
                ids.append(',');
            }
            ids.append(((StoredEventRecord) event).id);
        }
        return ids.append(')').toString();
    }
}
