package unnamed;

import place.hike.app.HealthConnectPlugin;

/** Builds the HealthConnect plugin's permission set, for its Lazy. */
public final class PermissionsInitializer implements ValueSupplier {

    // kind numbers the merged initializer classes of the compiled form; 1 is the only one used.
    public PermissionsInitializer(int kind) {
    }

    @Override
    public Object get() {
        return HealthConnectPlugin.createPermissions();
    }
}
