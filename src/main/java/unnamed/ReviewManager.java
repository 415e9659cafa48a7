package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The in-app review client: its connection to the Play Store, and the main-thread handler results come back on. */
public final class ReviewManager implements ReviewSource {
    public final ReviewContext client;
    public final Handler handler;

    public ReviewManager(ReviewContext client) {
        this.client = client;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
