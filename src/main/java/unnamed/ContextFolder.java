package unnamed;

import kotlin.coroutines.CoroutineContext;

/** One step of folding a coroutine context; kind picks what the step does (2, 3 or 4 in AppUtils.mergeContexts). */
public final class ContextFolder implements kotlin.jvm.functions.Function2<Object, CoroutineContext.Element, Object> {
    public final int kind;

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object accumulated, CoroutineContext.Element element) {
        throw new UnsupportedOperationException();
    }
}
