package unnamed;

import android.app.Activity;

/** A listener an activity adds for the moment its context becomes available. */
public final class ContextListener {
    public final Activity activity;

    public ContextListener(Activity activity) {
        this.activity = activity;
    }
}
