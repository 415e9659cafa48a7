package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.SupervisorKt;

/**
 * The supervisor job of a plugin's scope: cancelling it cancels the tasks launched in the scope,
 * and one task's failure leaves the others running. kotlinx-coroutines' SupervisorJob does the
 * work; this element carries it under JobKey.KEY.
 */
public final class ScopeHandler extends AbstractCoroutineContextElement implements Job {
    public final CompletableJob supervisor = SupervisorKt.SupervisorJob(null);

    public ScopeHandler() {
        super(JobKey.KEY);
    }

    @Override
    public boolean isActive() {
        return supervisor.isActive();
    }

    @Override
    public boolean isCancelled() {
        return supervisor.isCancelled();
    }

    @Override
    public CancellationException getCancellationException() {
        return supervisor.getCancellationException();
    }

    @Override
    public DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, Function1<Throwable, Unit> handler) {
        return supervisor.invokeOnCompletion(onCancelling, invokeImmediately, handler)::dispose;
    }

    @Override
    public void cancel(CancellationException cause) {
        supervisor.cancel(cause);
    }
}
