package unnamed;

import java.util.ArrayList;

import place.hike.app.HealthConnectPlugin;
import standin.HealthConnectService;

/**
 * HealthConnect.saveWalk's work, run in the plugin's scope: writes the walk and its distance and
 * ascent records to Health Connect in one call and resolves {saved}.
 */
public final class SaveWalkTask implements Runnable {
    public final HealthConnectPlugin plugin;
    public final ArrayList<Session> records;
    public final PluginCall call;

    // continuation and kind are unused.
    public SaveWalkTask(HealthConnectPlugin plugin, ArrayList<Session> records, PluginCall call, Continuation continuation, int kind) {
        this.plugin = plugin;
        this.records = records;
        this.call = call;
    }

    @Override
    public void run() {
        JsonObjectBuilder result = new JsonObjectBuilder();
        result.put("saved", insertRecords());
        call.resolve(result);
    }

    /** Inserts all records in one call: true when written, false when Health Connect refused them. */
    private boolean insertRecords() {
        try {
            HealthConnectService.getOrCreate(plugin.getContext()).insertRecords(records);
            return true;
        } catch (RuntimeException e) {
            // A missing write permission (SecurityException) or the service failing: nothing is written.
            BridgeLog.log("Health Connect did not save the walk", e);
            return false;
        }
    }
}
