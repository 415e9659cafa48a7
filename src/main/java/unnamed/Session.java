package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

/**
 * A Health Connect record over a time interval (Walk, Distance, Ascent): start and end with the
 * zone offsets in force then, and the record's metadata.
 */
public abstract class Session {
    public final Instant startTime;
    public final ZoneOffset startZoneOffset;
    public final Instant endTime;
    public final ZoneOffset endZoneOffset;
    public final Metadata metadata;

    protected Session(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Metadata metadata) {
        this.startTime = startTime;
        this.startZoneOffset = startZoneOffset;
        this.endTime = endTime;
        this.endZoneOffset = endZoneOffset;
        this.metadata = metadata;
    }
}
