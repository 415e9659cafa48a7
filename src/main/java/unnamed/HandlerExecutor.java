/*
 * Runs tasks by posting them to an Android Handler. With kind 0, a failed post raises
 * RejectedExecutionException; with any other kind, a failed post is ignored.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int kind;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int kind) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                // Throws NullPointerException for a null task before anything is posted.
                runnable.getClass();
                Handler handler = this.handler;
                // Handler.post returns false when its looper is quitting, so the task would never
                // run.
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            default:
                this.handler.post(runnable);
                return;
        }
    }
}
