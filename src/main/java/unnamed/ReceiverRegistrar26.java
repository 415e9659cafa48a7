package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Registers a receiver guarded by the app's own dynamic receiver permission (API 26 to 32). */
public abstract class ReceiverRegistrar26 {
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, AppUtils.getDynamicReceiverPermission(context), null);
    }
}
