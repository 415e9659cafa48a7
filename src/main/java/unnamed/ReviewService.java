package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

/** The Play Store's in-app review service, reached by binding to it; requests run on a thread of their own. */
public final class ReviewService {
    public final Context context;
    public final Intent bindIntent;
    // One thread for every review request: each requestReview builds a new service, which must not leave a thread behind.
    private static Handler handler;

    public ReviewService(Context context, Intent bindIntent) {
        this.context = context;
        this.bindIntent = bindIntent;
    }

    public Handler handler() {
        synchronized (ReviewService.class) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("ReviewService");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }
}
