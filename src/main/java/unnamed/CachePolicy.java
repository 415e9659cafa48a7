package unnamed;

/** Decides, when evaluated, what a cache layer keeps. */
public interface CachePolicy {
    void evaluate();
}
