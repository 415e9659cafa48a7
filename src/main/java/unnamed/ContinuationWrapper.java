package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * A suspend function's state machine: runs invokeSuspend and hands the outcome to
 * the calling continuation, completion (a library fragment the app never reaches: not implemented).
 */
public abstract class ContinuationWrapper implements Continuation, StackFrame {
    public final ContinuationWrapper completion;

    public ContinuationWrapper(ContinuationWrapper completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resumeWith(Object result) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StackFrame getParent() {
        return completion;
    }
}
