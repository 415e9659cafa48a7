package unnamed;

import android.app.Activity;

/** The saved-state provider registered under "androidx:appcompat" for an activity. */
public final class AppCompatStateProvider {
    public final Activity activity;

    public AppCompatStateProvider(Activity activity) {
        this.activity = activity;
    }
}
