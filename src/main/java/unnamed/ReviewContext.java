package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * The review client's view of the device: the app's package and the Play Store's review service,
 * which is null when the Play Store (com.android.vending) does not offer it.
 */
public final class ReviewContext {
    public static final PlayLogger logger = new PlayLogger("ReviewService");

    public final String packageName;
    public final ReviewService service;

    public ReviewContext(Context context) {
        this.packageName = context.getPackageName();
        Intent bind = new Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage("com.android.vending");
        // The service exists only where the Play Store is installed.
        this.service = context.getPackageManager().resolveService(bind, 0) != null ? new ReviewService(context, bind) : null;
    }
}
