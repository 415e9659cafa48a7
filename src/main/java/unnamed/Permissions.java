package unnamed;

/** Health Connect permissions (HealthPermission); Distances.nameOf gives a record type's write permission. */
public final class Permissions {
    // The companion; callers read it only to load the class.
    public static final Object COMPANION = new Object();

    private Permissions() {
    }
}
