package unnamed;

/** A component that has a scope. */
public interface ScopedComponent {
}
