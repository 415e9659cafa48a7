package unnamed;

/** The main-thread dispatcher and its immediate variant (a library fragment the app never reaches). */
public abstract class MainDispatcher implements DelayDispatcher {
    public MainDispatcher immediate;
}
