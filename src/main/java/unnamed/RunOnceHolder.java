package unnamed;

/** Holds a runnable to run at most once (a library fragment the app never reaches). */
public abstract class RunOnceHolder {
    public Runnable pending;
}
