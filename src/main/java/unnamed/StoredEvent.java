/*
 * Immutable record of one event's columns as the event store writes and reads them;
 * StoredEventBuilder gathers the columns and passes them to the constructor in its parameter
 * order.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/** One event as the event store writes and reads it. */
public final class StoredEvent implements TransportRequest {
    public final String transportName;
    /**
     * Boxed, so a missing code can be null, unlike the primitive timestamps below.
     */
    public final Integer code;
    public final EncodedBytes payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map metadata;
    public final Integer productId;
    public final String pseudonymousId;
    /**
     * Experiment ids are held in three forms: clear bytes, encrypted bytes and a list.
     */
    public final byte[] experimentIdsClear;
    public final byte[] experimentIdsEncrypted;
    public final List experimentIdsList;
    public final String updateReceiverClassName;

    public StoredEvent(String transportName, Integer code, EncodedBytes payload, long eventMillis, long uptimeMillis, Map metadata,
            Integer productId, String pseudonymousId, byte[] experimentIdsClear, byte[] experimentIdsEncrypted, List experimentIdsList,
            String updateReceiverClassName) {
        // References are kept as given, so a caller that later changes the arrays, map or list
        // changes this event too.
        this.transportName = transportName;
        this.code = code;
        this.payload = payload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.metadata = metadata;
        this.productId = productId;
        this.pseudonymousId = pseudonymousId;
        this.experimentIdsClear = experimentIdsClear;
        this.experimentIdsEncrypted = experimentIdsEncrypted;
        this.experimentIdsList = experimentIdsList;
        this.updateReceiverClassName = updateReceiverClassName;
    }
}
