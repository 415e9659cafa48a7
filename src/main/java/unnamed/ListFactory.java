package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import kotlin.coroutines.CoroutineContext;

/** Small list and key helpers. */
public final class ListFactory {
    private ListFactory() {
    }

    /** The context holding the elements of both; b's element wins where both have the same key. */
    public static CoroutineContext plus(CoroutineContext a, CoroutineContext b) {
        return a.plus(b);
    }

    /** The strings as a set, in their given order. */
    public static Set<String> listOf(String[] values) {
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    public static boolean keysEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return keysEqual(a, b);
    }

    // Returned by captureContextState when the context holds no thread-local elements.
    public static final CompletionState NO_STATE = new CompletionState(2, "NO_STATE");

    /** Sets the thread-local state the context's elements keep for this thread; the old state is returned. */
    public static Object captureContextState(CoroutineContext context, Object countOrElement) {
        throw new UnsupportedOperationException();
    }

    public static void restoreContextState(CoroutineContext context, Object oldState) {
        throw new UnsupportedOperationException();
    }

    /** Drops the frames of the named class from error's stack trace. */
    public static void trimStackTrace(Throwable error, String className) {
        ArrayList<StackTraceElement> kept = new ArrayList<>();
        for (StackTraceElement element : error.getStackTrace()) {
            if (!className.equals(element.getClassName())) {
                kept.add(element);
            }
        }
        error.setStackTrace(kept.toArray(new StackTraceElement[0]));
    }

    /** The resource name of a notification icon option. */
    public static String parseIcon(String icon) {
        throw new UnsupportedOperationException();
    }
}
