package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Takes the first value of a flow into value, then aborts the flow; kind 0 is awaitFirst, kind 1
 * awaitFirstOrNull (a library fragment the app never reaches: emit is not implemented).
 */
public final class FirstValueCollector<T> implements FlowCollector<T> {
    public final ValueHolder<T> value;
    public final int kind;

    public FirstValueCollector(ValueHolder<T> value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object emit(T item, Continuation<? super Unit> continuation) {
        throw new UnsupportedOperationException();
    }
}
