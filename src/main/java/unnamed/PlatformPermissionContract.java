package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The permission request contract from SDK 34 on, where health permissions are platform
 * permissions: the request for several runtime permissions (androidx RequestMultiplePermissions),
 * with the granted ones read back from the grant results.
 */
public final class PlatformPermissionContract extends Coroutines {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    // kind is unused: callers pass only 3, for this contract.
    public PlatformPermissionContract(int kind) {
    }

    @Override
    public Intent createIntent(Context context, Set<String> permissions) {
        return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
    }

    @Override
    public Set<String> parse(Intent data, int resultCode) {
        Set<String> granted = new LinkedHashSet<>();
        // A cancelled request or a result without both arrays grants nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return granted;
        }
        String[] permissions = data.getStringArrayExtra(EXTRA_PERMISSIONS);
        int[] results = data.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
        if (permissions == null || results == null) {
            return granted;
        }
        for (int i = 0; i < Math.min(permissions.length, results.length); i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        return granted;
    }
}
