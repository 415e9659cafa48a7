package unnamed;

/**
 * A thread's event loop for unconfined coroutine resumptions (a library fragment the app
 * never reaches: not implemented).
 */
public abstract class EventLoop {
    public long useCount;
    public TaskQueue unconfinedQueue;

    public abstract void incrementUseCount(boolean unconfined);

    public abstract void decrementUseCount(boolean unconfined);

    public abstract boolean processUnconfinedEvent();

    // The crash event role (ModelBuilderFunction): the event's app part and a builder to rebuild it.
    public AppInfo app;

    public abstract EventBuilder toBuilder();
}
