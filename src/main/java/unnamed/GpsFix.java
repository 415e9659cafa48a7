package unnamed;

import java.time.Instant;

/** One location of an exercise route: time, latitude, longitude and, when known, altitude. */
public final class GpsFix {
    public final Instant time;
    public final double latitude;
    public final double longitude;
    public final Elevation altitude;

    public GpsFix(Instant time, double latitude, double longitude, Elevation altitude) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
