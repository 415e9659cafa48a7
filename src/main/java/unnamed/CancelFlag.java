package unnamed;

/**
 * A job's cancel flag: whoever may stop the job sets cancelled, the job checks it between steps.
 * The one class behind three names: CancellationCheck extends it and CancelCheck extends
 * CancellationCheck, so a flag made under any of the names passes as all of them.
 */
public class CancelFlag {
    // Shared flag for work that nobody cancels; never set. A CancelCheck so it passes as every name.
    public static final CancelFlag NONE = new CancelCheck();
    public static final CancelFlag DEFAULT = NONE;

    public volatile boolean cancelled;

    public final void throwIfCancelled() throws CancelledException {
        if (cancelled) {
            throw new CancelledException();
        }
    }

    public final void checkCancelled() throws CancelledException {
        throwIfCancelled();
    }
}
