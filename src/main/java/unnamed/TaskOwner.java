package unnamed;

/** Holds the holder of a task. */
public abstract class TaskOwner {
    public Object holder;
}
