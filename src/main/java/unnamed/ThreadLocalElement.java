package unnamed;

import kotlin.coroutines.CoroutineContext;

/** A frame that keeps a coroutine's thread-local state while it is resumed. */
public abstract class ThreadLocalElement implements StackFrame {

    public abstract boolean isValid();

    public abstract void updateThreadContext(CoroutineContext context, Object state);
}
