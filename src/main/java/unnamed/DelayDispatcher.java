package unnamed;

/** A dispatcher that can run delayed work (a library fragment the app never reaches). */
public interface DelayDispatcher {
}
