package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Passes values on to collector and records in expectedCancellation the error it lets through
 * (a library fragment the app never reaches: emit is not implemented).
 */
public final class ErrorCatchingCollector implements FlowCollector<Object> {
    public final FlowCollector<Object> collector;
    public final ValueHolder<Object> expectedCancellation;

    public ErrorCatchingCollector(FlowCollector<Object> collector, ValueHolder<Object> expectedCancellation) {
        this.collector = collector;
        this.expectedCancellation = expectedCancellation;
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        throw new UnsupportedOperationException();
    }
}
