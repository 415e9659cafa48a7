package unnamed;

import android.content.res.Resources;

/**
 * Base for {@link Resources} subclasses, built through the one-argument super
 * constructor with a null argument.
 */
public abstract class BaseResources extends Resources {
    protected BaseResources() {
        super(null);
    }
}
