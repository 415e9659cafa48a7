package unnamed;

import kotlin.coroutines.CoroutineContext;

/** The context key of the element that keeps thread-local state for a coroutine. */
public final class ThreadLocalKey implements CoroutineContext.Key<CoroutineContext.Element> {
    public static final ThreadLocalKey KEY = new ThreadLocalKey();
}
