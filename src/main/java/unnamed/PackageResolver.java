/*
 * Resolves a value for a continuation and may throw NameNotFoundException.
 */
package unnamed;

import android.content.pm.PackageManager;

public interface PackageResolver {
    Object resolve(Continuation continuation) throws PackageManager.NameNotFoundException;
}
