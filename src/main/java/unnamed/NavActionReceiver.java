package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the NAV_ACTION broadcast of the navigation notification's Voice/Stop buttons and tells
 * the web layer through the plugin's listeners: event "navAction" with {action}.
 */
public final class NavActionReceiver extends BroadcastReceiver {
    public final int kind;
    public final Plugin plugin;

    public NavActionReceiver(int kind, Plugin plugin) {
        this.kind = kind;
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The button's PendingIntent carries "voice" or "stop" in the extra "action".
        JsonObjectBuilder data = new JsonObjectBuilder();
        data.put("action", intent.getStringExtra("action"));
        plugin.notifyListeners("navAction", data);
    }
}
