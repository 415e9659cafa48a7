package unnamed;

/** A dependency that forwards to another one. */
public abstract class DelegatingDependency implements Dependency {
    public Dependency delegate;
}
