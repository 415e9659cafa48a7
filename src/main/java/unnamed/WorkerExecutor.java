package unnamed;

import java.util.concurrent.Executor;

/** A background worker; executor is the executor it runs on. */
public abstract class WorkerExecutor implements Executor {
    public Executor executor;
}
