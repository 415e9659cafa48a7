/*
 * Runtime-retained annotation listing request codes, a name and PermissionSpec entries, all empty
 * by default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequestPermissions {

  int[] requestCodes() default {};

  String name() default "";

  PermissionSpec[] permissions() default {};
}
