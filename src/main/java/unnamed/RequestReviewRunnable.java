package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.common.api.Status;

/** Runs on the review service's handler: binds to the service, then makes the review-info request. */
public final class RequestReviewRunnable implements Runnable {
    public final ReviewService service;
    public final TaskCompletion result;
    public final TaskCompletion failure;
    public final ReviewRequestCall request;

    public RequestReviewRunnable(ReviewService service, TaskCompletion result, TaskCompletion failure, ReviewRequestCall request) {
        this.service = service;
        this.result = result;
        this.failure = failure;
        this.request = request;
    }

    @Override
    public void run() {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Connections are reported on the main thread; the blocking request goes back to the service's thread.
                service.handler().post(() -> {
                    request.send(binder);
                    service.context.unbindService(this);
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The request has already been answered or failed by then.
            }
        };
        boolean bound;
        try {
            bound = service.context.bindService(service.bindIntent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            failure.setException(new StatusException(new Status(-1, "Could not bind to the review service", null)));
        }
    }
}
