package unnamed;

/** A scope a ScopeProvider hands out. */
public interface Scope {
}
