package unnamed;

import java.util.ArrayDeque;

/** A queue of tasks waiting to run, oldest first. */
public final class TaskQueue extends ArrayDeque<Object> {
    public void enqueue(Object task) {
        addLast(task);
    }
}
