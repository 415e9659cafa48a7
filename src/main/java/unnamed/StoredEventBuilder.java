/*
 * Mutable counterpart of StoredEvent: a reader sets each public field as its column is read, then
 * build passes the current values to a new event.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/** Collects a stored event's columns as they are read, then builds the event. */
public final class StoredEventBuilder {
    public String transportName;
    public Integer code;
    public EncodedBytes payload;
    public long eventMillis;
    public long uptimeMillis;
    public Map metadata;
    public Integer productId;
    public String pseudonymousId;
    public byte[] experimentIdsClear;
    public byte[] experimentIdsEncrypted;
    public List experimentIdsList;
    public String updateReceiverClassName;

    /**
     * Unset fields pass through as null or 0, and the builder can keep being changed and built
     * again.
     */
    public StoredEvent build() {
        return new StoredEvent(transportName, code, payload, eventMillis, uptimeMillis, metadata, productId, pseudonymousId,
                experimentIdsClear, experimentIdsEncrypted, experimentIdsList, updateReceiverClassName);
    }
}
