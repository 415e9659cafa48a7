package unnamed;

/** Fills a concurrent scope with the work to evaluate. */
public interface ScopeRunner {
    void runScope(ConcurrentScope scope);
}
