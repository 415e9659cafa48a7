/*
 * Thread factory that wraps each submitted Runnable in a new WorkerThread.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public final class WorkerThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable runnable) {
        return new WorkerThread(runnable);
    }
}
