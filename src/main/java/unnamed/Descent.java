package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

/** A distance record: the distance covered between start and end. */
public final class Descent extends Session {
    // The record type's companion; callers read it only to load the class.
    public static final Object COMPANION = new Object();

    public final Elevation distance;

    public Descent(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Elevation distance, FixStoreWrapper metadata) {
        super(startTime, startZoneOffset, endTime, endZoneOffset, metadata);
        this.distance = distance;
    }
}
