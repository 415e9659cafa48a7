package unnamed;

/** A dispatcher that can run delayed work (a library fragment no job reaches). */
public interface DelayDispatcher {
}
