package unnamed;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Tasks that are already finished, and a task that finishes once several others have. */
public final class ComponentFactory {

    // Tells "no value yet" apart from a null value.
    public static final Object NO_VALUE = new Object();

    private ComponentFactory() {
    }

    /** Builds the scope's component from its dependencies (a library fragment the app never reaches: not implemented). */
    public static Object build(ScopeHolder scope, Dependency[] dependencies) {
        throw new UnsupportedOperationException();
    }

    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.complete(result);
        return task;
    }

    public static <T> Task<T> forException(Exception exception) {
        Task<T> task = new Task<>();
        task.fail(exception);
        return task;
    }

    /** Completes with null once every task has completed, or at once when there are none. */
    public static Task<Void> whenAll(List<? extends Task<?>> tasks) {
        Task<Void> all = new Task<>();
        if (tasks.isEmpty()) {
            all.complete(null);
            return all;
        }
        AtomicInteger left = new AtomicInteger(tasks.size());
        for (Task<?> task : tasks) {
            // Runs on the completing thread: nothing here needs the main thread.
            task.addOnCompleteListener(DirectExecutor.INSTANCE, done -> {
                if (left.decrementAndGet() == 0) {
                    all.complete(null);
                }
            });
        }
        return all;
    }
}
