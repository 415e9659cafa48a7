package unnamed;

/** Holds a runnable to run at most once (a library fragment no job reaches). */
public abstract class RunOnceHolder {
    public Runnable pending;
}
