package unnamed;

import java.util.Set;

import place.hike.app.HealthConnectPlugin;
import standin.HealthConnectService;

/**
 * HealthConnect.status's work once Health Connect is available, run in the plugin's scope:
 * resolves {available: true, granted} where granted means every permission the plugin needs.
 */
public final class HealthStatusTask implements Runnable {
    public final HealthConnectPlugin plugin;
    public final PluginCall call;

    // continuation and kind are unused.
    public HealthStatusTask(HealthConnectPlugin plugin, PluginCall call, Continuation continuation, int kind) {
        this.plugin = plugin;
        this.call = call;
    }

    @Override
    public void run() {
        JsonObjectBuilder result = new JsonObjectBuilder();
        result.put("available", true);
        result.put("granted", grantedPermissions().containsAll(plugin.getPermissions()));
        call.resolve(result);
    }

    /** The permissions Health Connect has granted this app. */
    private Set<String> grantedPermissions() {
        return HealthConnectService.getOrCreate(plugin.getContext()).getGrantedPermissions();
    }
}
