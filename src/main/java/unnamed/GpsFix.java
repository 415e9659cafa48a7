package unnamed;

import java.time.Instant;

/** One location of an exercise route: time, latitude, longitude and, when known, altitude. */
public final class GpsFix {
    public final Instant time;
    public final double latitude;
    public final double longitude;
    public final Length altitude;

    public GpsFix(Instant time, double latitude, double longitude, Length altitude) {
        // As Health Connect's route location: out of range, or NaN (a fix without lat or lon), is refused.
        if (!(latitude >= -90 && latitude <= 90) || !(longitude >= -180 && longitude <= 180)) {
            throw new IllegalArgumentException("Latitude or longitude out of range: " + latitude + ", " + longitude);
        }
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
