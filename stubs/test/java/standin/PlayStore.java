/*
 * Stand-in for the Play Store (com.android.vending, not on this device): its in-app review service, bound by the app
 * through com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE, and its review dialog.
 * Setting: -Dstandin.playStore=absent (the default) | present | noop (present, but the review flow is a no-op).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The Play Store's review service and dialog. */
public final class PlayStore {
    public static final String PACKAGE = "com.android.vending";
    public static final String BIND = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    // The stand-in dialog's action; the real Play Store's is not known here.
    public static final String REVIEW = "standin.playStore.REVIEW";

    private PlayStore() {
    }

    /** Installs the Play Store as the setting says; absent leaves it off the device. */
    public static void installFromSettings() {
        String setting = System.getProperty("standin.playStore", "absent");
        if (!setting.equals("absent")) {
            install(setting.equals("noop"));
        }
    }

    /** Installs the Play Store with its review service; noOp: it answers that no review dialog is due. */
    public static void install(boolean noOp) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".InAppReviewService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage(PACKAGE), service, new ReviewBinder(app, noOp));
    }

    /** The OS starts the dialog wrapper the app asked for; the wrapper starts the review dialog from its confirmation intent. */
    public static ActivityController<PlayCoreDialogWrapperActivity> open(Intent wrapper) {
        return Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, wrapper).setup();
    }

    /** The user closes the review dialog: resultCode goes back to the wrapper, which reports to the app. */
    public static void close(ActivityController<PlayCoreDialogWrapperActivity> wrapper, int resultCode) {
        ShadowActivity.IntentSenderRequest request = shadowOf(wrapper.get()).getLastIntentSenderRequest();
        shadowOf(wrapper.get()).callOnActivityResult(request.requestCode, resultCode, null);
    }

    /** The bound review service: answers a request (the caller's package) with the intent of its review dialog. */
    private static final class ReviewBinder extends Binder {
        private final Context context;
        private final boolean noOp;

        ReviewBinder(Context context, boolean noOp) {
            this.context = context;
            this.noOp = noOp;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            String caller = data.readString();
            Intent dialog = new Intent(REVIEW).setPackage(PACKAGE).putExtra("package_name", caller);
            Bundle answer = new Bundle();
            answer.putParcelable("confirmation_intent", PendingIntent.getActivity(context, 0, dialog, PendingIntent.FLAG_IMMUTABLE));
            answer.putBoolean("is_review_no_op", noOp);
            reply.writeBundle(answer);
            return true;
        }
    }
}
