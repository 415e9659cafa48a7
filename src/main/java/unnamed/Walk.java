package unnamed;

import java.time.Instant;
import java.time.ZoneOffset;

/** An exercise session record: a hike with its title and route. */
public final class Walk extends Session {
    // Health Connect's ExerciseSessionRecord.EXERCISE_TYPE_HIKING; the record needs a type.
    public static final int EXERCISE_TYPE_HIKING = 37;

    public final int exerciseType = EXERCISE_TYPE_HIKING;
    public final String title;
    public final ExerciseRoute route;

    public Walk(Instant startTime, ZoneOffset startZoneOffset, Instant endTime, ZoneOffset endZoneOffset, Metadata metadata, String title, ExerciseRoute route) {
        super(startTime, startZoneOffset, endTime, endZoneOffset, metadata);
        this.title = title;
        this.route = route;
    }
}
