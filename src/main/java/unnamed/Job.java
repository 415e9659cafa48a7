package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

/** A coroutine's job, found in its context under JobKey.KEY. */
public interface Job extends CoroutineContext.Element {
    boolean isActive();

    boolean isCancelled();

    CancellationException getCancellationException();

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<Throwable, Unit> handler);

    /** Cancels the job and the work started under it; a null cause means a plain cancellation. */
    void cancel(CancellationException cause);
}
