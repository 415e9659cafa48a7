package unnamed;

/** Holds the main-thread dispatcher (a library fragment no job reaches). */
public abstract class MainDispatcherHolder {
    public static MainDispatcher dispatcher;
}
