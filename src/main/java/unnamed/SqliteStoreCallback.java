/*
 * Multi-purpose callback for an SQLite event store. Its behaviour is chosen by kind, and owner,
 * key and value are untyped slots that each branch casts to its own types. In apply, kind 5 writes
 * one event with its chunked payload and metadata, kind 6 turns a cursor of event rows into
 * StoredEventRecords, and other kinds build a report of dropped-event counts. In execute, kind 2
 * stores an event by running a kind-5 instance in a transaction and then schedules work; other
 * kinds count upload attempts and purge events retried 16 times. The remaining callbacks forward a
 * review result, settle a task source and answer a WebView geolocation prompt.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.GeolocationPermissions;

import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import place.hike.app.HikeAppPlugin;

public final class SqliteStoreCallback implements PermissionCallback, CompletionListener, TaskContinuation, GuardedAction, DbFunction {
    /**
     * Selects the branch in apply and execute; onComplete, continueAfter and onPermissionResult
     * ignore it.
     */
    public final int kind;
    /**
     * owner, key and value are cast according to the path taken, so each construction must fill
     * them with the types that path expects.
     */
    public final Object owner;
    public final Object key;
    public final Object value;

    /**
     * Fills the slots for kind 3 with the messaging instance, the sender id and the cached token.
     */
    public SqliteStoreCallback(FirebaseMessaging messaging, String senderId, StoredToken cachedToken) {
        kind = 3;
        this.owner = messaging;
        this.key = senderId;
        this.value = cachedToken;
    }

    @Override
    public Object apply(Object input) {
        // owner is cast to EventStore before the switch, so every apply call needs an EventStore
        // owner, whatever its kind.
        int kind = this.kind;
        DropReason cacheFull = DropReason.CACHE_FULL;
        Object key = this.key;
        Object value = this.value;
        EventStore store = (EventStore) this.owner;
        switch (kind) {
            case 5:
                {
                    StoredEvent event = (StoredEvent) value;
                    EncodedBytes payload = event.payload;
                    String transportName = event.transportName;
                    DestinationContext context = (DestinationContext) key;
                    SQLiteDatabase database = (SQLiteDatabase) input;
                    Integer zero = 0;
                    // Database size is page_size times page_count, e.g. 4096-byte pages times 250
                    // pages is 1,024,000 bytes. At or above maxStorageBytes, the event is counted
                    // as a CACHE_FULL drop and -1 is returned with nothing written.
                    long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                    long dbSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                    StoreConfig config = store.config;
                    Long eventId;
                    if (dbSize >= config.maxStorageBytes) {
                        store.recordDrop(1L, cacheFull, transportName);
                        eventId = -1L;
                    } else {
                        // Reuses the destination's transport_contexts row when one exists.
                        // Otherwise it inserts one with next_request_ms 0 and with extras
                        // Base64-encoded using default flags, leaving extras out when they are
                        // null.
                        Long existingContextId = EventStore.findContextId(database, context);
                        long contextId;
                        if (existingContextId != null) {
                            contextId = existingContextId;
                        } else {
                            ContentValues contextValues = new ContentValues();
                            contextValues.put("backend_name", context.backendName);
                            contextValues.put("priority", Integer.valueOf(PriorityCodes.toValue(context.priority)));
                            contextValues.put("next_request_ms", zero);
                            byte[] extras = context.extras;
                            if (extras != null) {
                                contextValues.put("extras", Base64.encodeToString(extras, 0));
                            }
                            contextId = database.insert("transport_contexts", null, contextValues);
                        }
                        int maxBlobBytes = config.maxBlobBytes;
                        byte[] bytes = payload.bytes;
                        boolean inline;
                        // Payloads up to maxBlobBytes stay inline in the events row; longer ones
                        // leave an empty payload there and go to event_payloads after the insert.
                        if (bytes.length <= maxBlobBytes) {
                            inline = true;
                        } else {
                            inline = false;
                        }
                        ContentValues values = new ContentValues();
                        values.put("context_id", Long.valueOf(contextId));
                        values.put("transport_name", transportName);
                        values.put("timestamp_ms", Long.valueOf(event.eventMillis));
                        values.put("uptime_ms", Long.valueOf(event.uptimeMillis));
                        values.put("payload_encoding", payload.encoding.name);
                        values.put("code", event.code);
                        values.put("num_attempts", zero);
                        values.put("inline", Boolean.valueOf(inline));
                        values.put("payload", inline ? bytes : new byte[0]);
                        values.put("product_id", event.productId);
                        values.put("pseudonymous_id", event.pseudonymousId);
                        values.put("experiment_ids_clear_blob", event.experimentIdsClear);
                        values.put("experiment_ids_encrypted_blob", event.experimentIdsEncrypted);
                        List experimentIds = event.experimentIdsList;
                        byte[] packedIds;
                        if (experimentIds == null) {
                            packedIds = new byte[0];
                        } else {
                            // Each id is stored as a 4-byte length followed by its bytes
                            byte[][] idArrays = (byte[][]) experimentIds.toArray(new byte[0][]);
                            // ByteBuffer writes lengths big-endian. Two ids of 3 and 5 bytes give
                            // 8 header bytes plus 8 data bytes, laid out as length 3, 3 bytes,
                            // length 5, 5 bytes. A null list is stored as an empty array.
                            int headerBytes = idArrays.length * 4;
                            int dataBytes = 0;
                            for (byte[] idBytes : idArrays) {
                                dataBytes += idBytes.length;
                            }
                            ByteBuffer buffer = ByteBuffer.allocate(dataBytes + headerBytes);
                            for (byte[] idBytes : idArrays) {
                                buffer.putInt(idBytes.length);
                                buffer.put(idBytes);
                            }
                            packedIds = buffer.array();
                        }
                        values.put("experiment_ids_encrypted_list_blob", packedIds);
                        values.put("pseudonymous_id_update_receiver_class_name", event.updateReceiverClassName);
                        // The new row id becomes event_id for the chunks and metadata, so those
                        // inserts must follow this one.
                        long insertedId = database.insert("events", null, values);
                        if (!inline) {
                            // Payloads above the blob limit are split into numbered chunks
                            int chunkCount = (int) Math.ceil((double) bytes.length / maxBlobBytes);
                            for (int chunk = 1; chunk <= chunkCount; chunk++) {
                                byte[] chunkBytes = Arrays.copyOfRange(bytes, (chunk - 1) * maxBlobBytes, Math.min(chunk * maxBlobBytes, bytes.length));
                                ContentValues chunkValues = new ContentValues();
                                chunkValues.put("event_id", Long.valueOf(insertedId));
                                chunkValues.put("sequence_num", Integer.valueOf(chunk));
                                chunkValues.put("bytes", chunkBytes);
                                database.insert("event_payloads", null, chunkValues);
                            }
                        }
                        // Each metadata entry becomes one event_metadata row, with the key and
                        // value cast to String.
                        for (Iterator iterator = Collections.unmodifiableMap(event.metadata).entrySet().iterator(); iterator.hasNext();) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            ContentValues metadataValues = new ContentValues();
                            metadataValues.put("event_id", Long.valueOf(insertedId));
                            metadataValues.put("name", (String) entry.getKey());
                            metadataValues.put("value", (String) entry.getValue());
                            database.insert("event_metadata", null, metadataValues);
                        }
                        // Returns the id from SQLiteDatabase.insert; if that insert failed, the id
                        // is -1, the same value the cache-full case returns.
                        eventId = insertedId;
                    }
                    return eventId;
                }
            case 6:
                {
                    ArrayList records = (ArrayList) value;
                    DestinationContext context = (DestinationContext) key;
                    Cursor cursor = (Cursor) input;
                    // Columns read per row: 0 id, 1 transport_name, 2 and 3 timestamps, 4
                    // encoding, 5 inline payload, 6 code, 7 inline flag, 8 product_id, 9
                    // pseudonymous_id, 10 to 12 experiment blobs, 13 receiver class name. The
                    // query behind this cursor must select them in this order.
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        boolean inline = cursor.getInt(7) != 0;
                        StoredEventBuilder builder = new StoredEventBuilder();
                        builder.metadata = new HashMap<>();
                        String transportName = cursor.getString(1);
                        // A null transport name is reported and ends the whole loop, so this row
                        // and all later rows are skipped; rows already read stay in records.
                        if (transportName == null) {
                            ErrorReporter.reportNull("Null transportName");
                            break;
                        }
                        builder.transportName = transportName;
                        builder.eventMillis = cursor.getLong(2);
                        builder.uptimeMillis = cursor.getLong(3);
                        if (inline) {
                            String encodingName = cursor.getString(4);
                            PayloadEncoding encoding = encodingName == null ? EventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName);
                            byte[] blob = cursor.getBlob(5);
                            builder.payload = new EncodedBytes(encoding, blob);
                        } else {
                            String encodingName = cursor.getString(4);
                            PayloadEncoding encoding = encodingName == null ? EventStore.DEFAULT_ENCODING : new PayloadEncoding(encodingName);
                            // Chunks come from a separate query on the store's database, ordered
                            // by sequence_num so they join in write order. That cursor is closed
                            // in finally even if reading fails.
                            Cursor chunkCursor = store.getDatabase()
                                    .query("event_payloads", new String[]{"bytes"}, "event_id = ?",
                                    new String[]{String.valueOf(id)}, null, null, "sequence_num");
                            byte[] bytes;
                            try {
                                ArrayList chunks = new ArrayList<>();
                                int totalLength = 0;
                                while (chunkCursor.moveToNext()) {
                                    byte[] blob = chunkCursor.getBlob(0);
                                    chunks.add(blob);
                                    totalLength += blob.length;
                                }
                                // Two passes: the first sums the lengths so the array is sized
                                // once, and the second copies each chunk at the running position.
                                bytes = new byte[totalLength];
                                int position = 0;
                                for (int index = 0; index < chunks.size(); index++) {
                                    byte[] chunk = (byte[]) chunks.get(index);
                                    System.arraycopy(chunk, 0, bytes, position, chunk.length);
                                    position += chunk.length;
                                }
                            } finally {
                                chunkCursor.close();
                            }
                            builder.payload = new EncodedBytes(encoding, bytes);
                        }
                        // Optional columns are set on the builder only when they are not SQL NULL;
                        // otherwise the builder keeps its defaults.
                        if (!cursor.isNull(6)) {
                            builder.code = cursor.getInt(6);
                        }
                        if (!cursor.isNull(8)) {
                            builder.productId = cursor.getInt(8);
                        }
                        if (!cursor.isNull(9)) {
                            builder.pseudonymousId = cursor.getString(9);
                        }
                        if (!cursor.isNull(10)) {
                            builder.experimentIdsClear = cursor.getBlob(10);
                        }
                        if (!cursor.isNull(11)) {
                            builder.experimentIdsEncrypted = cursor.getBlob(11);
                        }
                        if (!cursor.isNull(12)) {
                            byte[] blob = cursor.getBlob(12);
                            ArrayList experimentIds;
                            // Reverses the packing from kind 5: read a 4-byte length, then that
                            // many bytes. A length larger than the bytes remaining ends parsing
                            // and keeps the ids read so far, and an empty blob yields a null list.
                            if (blob != null && blob.length != 0) {
                                ByteBuffer buffer = ByteBuffer.wrap(blob);
                                experimentIds = new ArrayList<>();
                                while (buffer.hasRemaining()) {
                                    int length = buffer.getInt();
                                    if (length > buffer.remaining()) {
                                        break;
                                    }
                                    byte[] idBytes = new byte[length];
                                    buffer.get(idBytes);
                                    experimentIds.add(idBytes);
                                }
                            } else {
                                experimentIds = null;
                            }
                            builder.experimentIdsList = experimentIds;
                        }
                        if (!cursor.isNull(13)) {
                            builder.updateReceiverClassName = cursor.getString(13);
                        }
                        StoredEvent event = builder.build();
                        // Results accumulate in the caller's list held in value; for this kind,
                        // apply itself returns null.
                        records.add(new StoredEventRecord(id, context, event));
                    }
                    return null;
                }
            default:
                {
                    HashMap droppedBySource = (HashMap) value;
                    MetricsBuilder metrics = (MetricsBuilder) key;
                    ArrayList logSources = (ArrayList) metrics.logSources;
                    Cursor cursor = (Cursor) input;
                    // Cursor columns: 0 is the log source, 1 the drop reason code, 2 the count.
                    while (cursor.moveToNext()) {
                        String source = cursor.getString(0);
                        int reasonCode = cursor.getInt(1);
                        DropReason reason = DropReason.REASON_UNKNOWN;
                        // Codes 1 to 6 map to fixed reasons, e.g. 2 is CACHE_FULL. Code 0 gives
                        // REASON_UNKNOWN silently, and any other code gives it with a warning.
                        if (reasonCode != 0) {
                            if (reasonCode == 1) {
                                reason = DropReason.MESSAGE_TOO_OLD;
                            } else if (reasonCode == 2) {
                                reason = cacheFull;
                            } else if (reasonCode == 3) {
                                reason = DropReason.PAYLOAD_TOO_BIG;
                            } else if (reasonCode == 4) {
                                reason = DropReason.MAX_RETRIES_REACHED;
                            } else if (reasonCode == 5) {
                                reason = DropReason.INVALID_PAYLOD;
                            } else if (reasonCode == 6) {
                                reason = DropReason.SERVER_ERROR;
                            } else {
                                CrashlyticsFileUtils.warn("SQLiteEventStore",
                                        "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                                        reasonCode);
                            }
                        }
                        long count = cursor.getLong(2);
                        // Groups counts per source in row order: rows (a,1,5), (a,3,2), (b,2,1)
                        // give a with [5 MESSAGE_TOO_OLD, 2 PAYLOAD_TOO_BIG] and b with [1
                        // CACHE_FULL].
                        if (!droppedBySource.containsKey(source)) {
                            droppedBySource.put(source, new ArrayList<>());
                        }
                        ((List) droppedBySource.get(source)).add(new DroppedCount(count, reason));
                    }
                    // The order of sources in logSources follows HashMap iteration, not cursor
                    // order.
                    for (Map.Entry entry : (Set<Map.Entry>) droppedBySource.entrySet()) {
                        String source = (String) entry.getKey();
                        List drops = Collections.unmodifiableList((List) entry.getValue());
                        logSources.add(new SourceDrops(source, drops));
                    }
                    long now = store.clock.getTime();
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    MetricsWindow window;
                    try {
                        // Reads the last upload time in its own transaction. The first row is read
                        // directly, so the table must hold one. The window runs from that time to
                        // now.
                        Cursor stateCursor = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                                new String[0]);
                        try {
                            stateCursor.moveToNext();
                            long lastUpload = stateCursor.getLong(0);
                            window = new MetricsWindow(lastUpload, now);
                        } finally {
                            stateCursor.close();
                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    metrics.window = window;
                    // Current size is computed as in kind 5, but the reported limit is
                    // StoreConfig.DEFAULT's maxStorageBytes rather than store.config's.
                    long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
                    long dbSize = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                    long maxBytes = StoreConfig.DEFAULT.maxStorageBytes;
                    StorageUsage usage = new StorageUsage(dbSize, maxBytes);
                    metrics.globalMetrics = new GlobalUsage(usage);
                    metrics.appNamespace = (String) store.appNameProvider.get();
                    // The metrics fields set above are read back into a report with an
                    // unmodifiable source list.
                    return new MetricsReport((MetricsWindow) metrics.window, Collections.unmodifiableList(logSources), (GlobalUsage) metrics.globalMetrics, (String) metrics.appNamespace);
                }
        }
    }

    /**
     * Passes the finished task to HikeAppPlugin.handleReviewResult, with value as the PluginCall
     * and key as the review source; owner must be that plugin.
     */
    @Override
    public void onComplete(AsyncResult task) {
        ((HikeAppPlugin) this.owner).handleReviewResult((PluginCall) this.value, (ReviewSource) this.key, task);
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 2:
                {
                    // Slots for this kind: owner is the scheduler, value the destination and key
                    // the event.
                    EventScheduler scheduler = (EventScheduler) this.owner;
                    DestinationContext context = (DestinationContext) this.value;
                    StoredEvent event = (StoredEvent) this.key;
                    EventStore store = scheduler.eventStore;
                    EventPriority priority = context.priority;
                    String transportName = event.transportName;
                    String backendName = context.backendName;
                    String tag = CrashlyticsFileUtils.logTag("SQLiteEventStore");
                    // The log message is built only when debug logging is enabled for the tag.
                    if (Log.isLoggable(tag, Log.DEBUG)) {
                        Log.d(tag, "Storing event with priority=" + priority + ", name=" + transportName + " for destination " + backendName);
                    }
                    // The constructor order is (owner, value, key, kind), so the kind-5 callback
                    // gets the store as owner, the event as value and the context as key, which is
                    // what apply case 5 casts. The event is stored before work is scheduled for
                    // its destination.
                    store.inTransaction(new SqliteStoreCallback(store, event, context, 5));
                    scheduler.workScheduler.schedule(context, 1, false);
                    return null;
                }
            default:
                {
                    UploadRunner runner = (UploadRunner) this.owner;
                    ArrayList events = (ArrayList) this.value;
                    DestinationContext context = (DestinationContext) this.key;
                    EventStore store = (EventStore) runner.store;
                    // An empty batch skips the attempt update, but the next-request step below
                    // still runs.
                    if (events.iterator().hasNext()) {
                        String sql = "UPDATE events SET num_attempts = num_attempts + 1 WHERE _id in ".concat(EventStore.toIdList(events));
                        SQLiteDatabase database = store.getDatabase();
                        // Increment, drop accounting and delete share one transaction; without
                        // setTransactionSuccessful, endTransaction rolls all three back on an
                        // exception.
                        database.beginTransaction();
                        try {
                            database.compileStatement(sql).execute();
                            // Counts are taken before the delete because deleted rows can no
                            // longer be counted, and they cover every event at 16 or more
                            // attempts, not only this batch. An event in the batch at 15 attempts
                            // reaches 16 here and is dropped.
                            Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                                    null);
                            try {
                                while (cursor.moveToNext()) {
                                    int count = cursor.getInt(0);
                                    String transportName = cursor.getString(1);
                                    store.recordDrop(count, DropReason.MAX_RETRIES_REACHED, transportName);
                                }
                            } finally {
                                cursor.close();
                            }
                            database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                    // Then runs a NextRequestUpdate with the runner's current clock time and the
                    // destination, in a separate transaction.
                    long now = ((WallClock) runner.clock).getTime();
                    store.inTransaction(new NextRequestUpdate(now, context));
                    return null;
                }
        }
    }

    @Override
    public Object continueAfter(AsyncResult result) {
        // Slots: owner is the result source, value a shared flag and key the task owner.
        ResultSource source = (ResultSource) this.owner;
        AtomicBoolean done = (AtomicBoolean) this.value;
        TaskOwner taskOwner = (TaskOwner) this.key;
        // Success copies the result, and a failure with an exception copies the exception.
        // Otherwise getAndSet marks the flag and completes the holder's task with null only if the
        // flag was already set: the first such call just sets it, and a later call sharing the
        // flag completes the task.
        if (result.isSuccessful()) {
            source.setResult(result.getResult());
        } else if (result.getException() != null) {
            source.setException(result.getException());
        } else if (done.getAndSet(true)) {
            ((Task) ((TaskHolder) taskOwner.holder).task).complete(null);
        }
        // Returns forResult(null) on every path, whatever the outcome.
        return ComponentFactory.forResult(null);
    }

    @Override
    public void onPermissionResult(Boolean granted) {
        // Slots: owner is the browser client, value the WebView geolocation callback and key the
        // requesting origin.
        BrowserClient client = (BrowserClient) this.owner;
        GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) this.value;
        String origin = (String) this.key;
        if (granted.booleanValue()) {
            // invoke(origin, allow, retain): retain is false on every path, so WebView does not
            // remember the decision.
            callback.invoke(origin, true, false);
            return;
        }
        String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION"};
        // If the granted result is false, Android 12 (API 31) and later still allow the origin
        // when coarse location is held. Otherwise access is denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && CrashlyticsFileUtils.hasPermissions(client.host.context, permissions)) {
            callback.invoke(origin, true, false);
            return;
        }
        callback.invoke(origin, false, false);
    }

    /**
     * The parameter order (owner, value, key, kind) differs from the field order, and nothing ties
     * kind to the slot types.
     */
    public SqliteStoreCallback(Object owner, Object value, Object key, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
        this.key = key;
    }
}
