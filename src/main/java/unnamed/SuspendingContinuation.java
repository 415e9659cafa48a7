package unnamed;

/**
 * Continuation that stores the resumed result and calls back into its owner.
 */
public final class SuspendingContinuation extends ContinuationWrapper {
    public final SuspendingWorker owner;
    public StateHolder context;
    public Object result;
    public int label;

    public SuspendingContinuation(SuspendingWorker owner, ContinuationWrapper completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object p0) {
        result = p0;
        label |= Integer.MIN_VALUE;
        return owner.execute(this);
    }
}
