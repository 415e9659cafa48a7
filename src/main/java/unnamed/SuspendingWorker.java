package unnamed;

/** A worker whose suspending execute resumes through its continuation (a library fragment the app never reaches). */
public interface SuspendingWorker {
    Object execute(Continuation continuation);
}
