package unnamed;

/** A job that attaches cancel handlers itself. */
public interface CancellableJob extends Job {
    DisposableHandle attachHandler(boolean invokeImmediately, CancelHandler handler);
}
