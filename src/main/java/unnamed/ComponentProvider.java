package unnamed;

/** Provides a component instance (a library fragment no job reaches). */
public interface ComponentProvider {
    Object provide();
}
