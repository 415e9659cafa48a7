package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

/** An elevation gained record: the height climbed between start and end. */
public final class Ascent extends Session {
    // The record type's companion; callers read it only to load the class.
    public static final Object COMPANION = new Object();

    public final Elevation elevation;

    public Ascent(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Elevation elevation, FixStoreWrapper metadata) {
        super(startTime, startZoneOffset, endTime, endZoneOffset, metadata);
        this.elevation = elevation;
    }
}
