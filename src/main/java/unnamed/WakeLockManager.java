package unnamed;

import android.content.Context;

/** The wake lock taken while a wakeful intent's service starts (startWakefulService, clearWakefulIntent). */
public final class WakeLockManager {
    public final Context context;
    public final Object lock = new Object();
    public boolean initialized;

    public WakeLockManager(Context context) {
        this.context = context;
    }

    public void acquire() {
        throw new UnsupportedOperationException();
    }

    public void release() {
        throw new UnsupportedOperationException();
    }
}
