package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Starts tasks in a coroutine scope, and is the type of an activity-result contract for
 * permission requests (PlatformPermissionContract, ProviderPermissionContract): the intent that asks for a set of
 * permissions, and the set granted read back from the result. Also holds two small helpers
 * the library fragments call: checkPermission and format.
 */
public abstract class Coroutines {

    /** The intent that asks the user for permissions. */
    public abstract Intent createIntent(Context context, Set<String> permissions);

    /** The permissions granted, read from the activity result. */
    public abstract Set<String> parse(Intent data, int resultCode);

    /**
     * Runs task on the scope's dispatcher as a child of the scope's job (a ScopeHandler), so
     * cancelling that job cancels the task.
     */
    public static void launch(DataModelProvider scope, Runnable task) {
        CoroutineContext context = scope.getCoroutineContext();
        ScopeHandler job = (ScopeHandler) context.get(JobKey.KEY);
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(context.plus(job.supervisor)), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (coroutineScope, continuation) -> {
                    task.run();
                    return Unit.INSTANCE;
                });
    }

    /** 0 when permission is granted (PackageManager.PERMISSION_GRANTED), else -1. */
    public static int checkPermission(Context context, String permission) {
        return AppUtils.checkPermissionGranted(context, permission);
    }

    /** Fills each %s of template with the next of args, in order. */
    public static String format(String template, Object[] args) {
        return String.format(template, args);
    }
}
