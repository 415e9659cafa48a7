/*
 * Turns a set of permission names into a request intent, and a result intent back into the granted
 * names. The requested set travels as a string array extra. parse reads the granted array extra
 * and never looks at the result code, so a result with no data or no extra yields an empty set.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The permission request contract before SDK 34: the Health Connect app's own permission
 * screen, which answers with the granted permissions in an extra.
 */
public final class ProviderPermissionContract extends Coroutines {
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.health.ACTION_REQUEST_PERMISSIONS";
    public static final String EXTRA_REQUESTED_PERMISSIONS = "requested_permissions_string";
    public static final String EXTRA_GRANTED_PERMISSIONS = "granted_permissions_string";

    public final String providerPackageName;

    public ProviderPermissionContract(String providerPackageName) {
        this.providerPackageName = providerPackageName;
    }

    @Override
    public Intent createIntent(Context context, Set<String> permissions) {
        Intent intent = new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_REQUESTED_PERMISSIONS, permissions.toArray(new String[0]));
        // An empty package name leaves the intent implicit, so any app handling the action may
        // answer.
        if (!providerPackageName.isEmpty()) {
            intent.setPackage(providerPackageName);
        }
        return intent;
    }

    @Override
    public Set<String> parse(Intent data, int resultCode) {
        String[] granted = data != null ? data.getStringArrayExtra(EXTRA_GRANTED_PERMISSIONS) : null;
        return granted != null ? new LinkedHashSet<>(Arrays.asList(granted)) : new LinkedHashSet<>();
    }
}
