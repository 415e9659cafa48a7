package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;

/** A continuation resumed through a dispatcher; reusableCancellable holds its reusable state. */
public abstract class DispatchedContinuation<T> implements Continuation<T>, Runnable {
    public static final AtomicReferenceFieldUpdater<DispatchedContinuation, Object> reusableCancellableUpdater =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "reusableCancellable");

    public volatile Object reusableCancellable;
    public CoroutineDispatcher dispatcher;
    public ContinuationWrapper continuation;
    // The result kept for a dispatched resumption, and its resume mode.
    public Object result;
    public int state;
    // The thread context state counted for this continuation.
    public Object contextValue;

    public abstract void resumeWithException(Throwable exception);
}
