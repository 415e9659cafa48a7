package unnamed;

import kotlin.coroutines.CoroutineContext;

/** Runs continuations on some thread or pool. */
public abstract class CoroutineDispatcher {

    public abstract void dispatch(CoroutineContext context, Runnable block);

    public abstract boolean isDispatchNeeded(CoroutineContext context);
}
