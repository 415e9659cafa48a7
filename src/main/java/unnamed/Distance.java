package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

/** A distance record: the distance covered between start and end. */
public final class Distance extends Session {
    public final Length distance;

    public Distance(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Length distance, Metadata metadata) {
        super(startTime, startZoneOffset, endTime, endZoneOffset, metadata);
        this.distance = distance;
    }
}
