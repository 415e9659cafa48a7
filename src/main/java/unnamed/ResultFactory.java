package unnamed;

import java.io.Closeable;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;

/** Builds coroutine results and closes resources the way Kotlin's use {} does. */
public abstract class ResultFactory {

    /** A failed result, as Continuation.resumeWith takes it. */
    public static Object failure(Throwable exception) {
        return ResultKt.createFailure(exception);
    }

    /** Closes closeable; a failure while closing is added to cause when there is one. */
    public static void closeWithSuppressed(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
