package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One permission group a plugin declares in RequestPermissions.permissions. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionSpec {
}
