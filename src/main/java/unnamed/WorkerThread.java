package unnamed;

/** A thread WorkerThreadFactory creates for one task. */
public final class WorkerThread extends Thread {

    public WorkerThread(Runnable task) {
        super(task);
    }
}
