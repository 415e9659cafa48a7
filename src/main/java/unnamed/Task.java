package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A result that arrives later: completed once, with a result or an exception, then each
 * completion listener runs on its executor. TaskCompletion is the side that completes it.
 */
public class Task<T> implements AsyncResult<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    // Listeners added before completion, each already bound to its executor.
    private final List<Runnable> pending = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    // Nothing cancels these tasks; awaitTask still asks.
    public boolean isCanceled() {
        return false;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    /** Runs the listener on the main thread once the task is complete (at once if it is). */
    public Task<T> addOnCompleteListener(CompletionListener<T> listener) {
        return addOnCompleteListener(new HandlerExecutor(new Handler(Looper.getMainLooper()), 0), listener);
    }

    public Task<T> addOnCompleteListener(Executor executor, CompletionListener<T> listener) {
        Runnable notify = () -> executor.execute(() -> listener.onComplete(this));
        synchronized (this) {
            if (!complete) {
                pending.add(notify);
                return this;
            }
        }
        notify.run();
        return this;
    }

    public void complete(T result) {
        finish(result, null);
    }

    void fail(Exception exception) {
        finish(null, exception);
    }

    private void finish(T result, Exception exception) {
        List<Runnable> listeners;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            listeners = new ArrayList<>(pending);
            pending.clear();
        }
        // Listeners run outside the lock, so one that reads the task does not wait on it.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
