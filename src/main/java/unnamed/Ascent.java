package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

/** An elevation gained record: the height climbed between start and end. */
public final class Ascent extends Session {
    public final Length elevation;

    public Ascent(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Length elevation, Metadata metadata) {
        super(startTime, startZoneOffset, endTime, endZoneOffset, metadata);
        this.elevation = elevation;
    }
}
