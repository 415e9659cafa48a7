/*
 * Runtime-retained annotation carrying a returnType string, "promise" by default.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PromiseMethod {

  String returnType() default "promise";
}
