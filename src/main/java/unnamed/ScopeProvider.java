/*
 * Gives components access to their Scope.
 */
package unnamed;

public interface ScopeProvider extends ScopedComponent {
    Scope getScope();
}
