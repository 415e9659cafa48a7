package unnamed;

import place.hike.app.HealthConnectPlugin;

/** Builds the HealthConnect plugin's permission set, for its Lazy. */
public final class PermissionsInitializer implements ValueSupplier {

    // kind is unused: callers pass only 1, for this initializer.
    public PermissionsInitializer(int kind) {
    }

    @Override
    public Object get() {
        return HealthConnectPlugin.createPermissions();
    }
}
