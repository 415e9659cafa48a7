/*
 * Concrete BaseLoader with no behavior of its own; it passes its LoaderConfig to the superclass
 * constructor.
 */
package unnamed;

public final class TypedLoader extends BaseLoader {

    public TypedLoader(LoaderConfig config) {
        super(config);
    }
}
