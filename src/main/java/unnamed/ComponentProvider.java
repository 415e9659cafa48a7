package unnamed;

/** Provides a component instance (a library fragment the app never reaches). */
public interface ComponentProvider {
    Object provide();
}
