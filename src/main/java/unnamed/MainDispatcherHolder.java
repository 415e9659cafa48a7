package unnamed;

/** Holds the main-thread dispatcher (a library fragment the app never reaches). */
public abstract class MainDispatcherHolder {
    public static MainDispatcher dispatcher;
}
