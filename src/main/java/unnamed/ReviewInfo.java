package unnamed;

import android.app.PendingIntent;

/**
 * The Play Store's answer to a review request: the intent that shows the review dialog, and
 * whether the flow already finished (a no-op) so no dialog is to be shown.
 */
public final class ReviewInfo {
    public final PendingIntent confirmationIntent;
    public final boolean alreadyFinished;

    public ReviewInfo(PendingIntent confirmationIntent, boolean alreadyFinished) {
        this.confirmationIntent = confirmationIntent;
        this.alreadyFinished = alreadyFinished;
    }
}
