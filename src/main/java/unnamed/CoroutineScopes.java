package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** Makes coroutine scopes: a scope is the context its tasks run under. */
public final class CoroutineScopes {
    /** A scope bound to no job or dispatcher (like kotlinx's GlobalScope). */
    public static final DataModelProvider defaultScope = create(EmptyCoroutineContext.INSTANCE);

    private CoroutineScopes() {
    }

    public static DataModelProvider create(CoroutineContext context) {
        return () -> context;
    }
}
