package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * The context key of a coroutine's Job. Kotlin code imports the instance as an expression:
 * import unnamed.JobKey.KEY as JobKey.
 */
public final class JobKey implements CoroutineContext.Key<Job> {
    public static final JobKey KEY = new JobKey();

    private JobKey() {
    }
}
