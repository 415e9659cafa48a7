package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The review-info request made once the service is bound: its answer completes the result
 * completion, a failure the failure completion (the plugin passes one completion for both).
 */
public final class ReviewRequestCall {
    public final ReviewContext client;
    public final TaskCompletion result;
    public final TaskCompletion failure;

    public ReviewRequestCall(ReviewContext client, TaskCompletion result, TaskCompletion failure) {
        this.client = client;
        this.result = result;
        this.failure = failure;
    }

    /** Sends the app's package to the bound service; it answers a bundle with confirmation_intent and is_review_no_op. */
    public void send(IBinder service) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeString(client.packageName);
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            Bundle answer = reply.readBundle(PendingIntent.class.getClassLoader());
            result.setResult(new ReviewInfo(answer.getParcelable("confirmation_intent"), answer.getBoolean("is_review_no_op")));
        } catch (RemoteException | RuntimeException e) {
            failure.setException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
