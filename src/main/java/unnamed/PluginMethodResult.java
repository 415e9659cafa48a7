package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the plugin method that receives an activity result started by Plugin.startActivityForResult. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethodResult {
}
