package unnamed;

/** A length (Health Connect's Length), kept in meters. */
public final class Length {
    public final double meters;

    public Length(double meters) {
        this.meters = meters;
    }
}
