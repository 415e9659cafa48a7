package unnamed;

import android.content.Intent;

/** An activity result handed to a plugin's @PluginMethodResult method. */
public final class PluginResult {
    public final int resultCode;
    public final Intent data;

    public PluginResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
