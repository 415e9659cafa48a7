package unnamed;

/** Holds a task. */
public abstract class TaskHolder {
    public Object task;
}
