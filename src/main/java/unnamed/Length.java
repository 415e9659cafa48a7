package unnamed;

import java.util.LinkedHashMap;

/** A length (Health Connect's Length), kept in meters. */
public final class Length {
    // The units of length by name, as meters per unit.
    public static final LinkedHashMap<String, Double> UNITS = new LinkedHashMap<>();

    static {
        UNITS.put("meters", 1.0);
    }

    public final double meters;

    public Length(double meters) {
        this.meters = meters;
    }
}
