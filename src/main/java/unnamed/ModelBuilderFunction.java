/*
 * Rebuilds an event with a new signal, copying the execution's threads, exception, exit info,
 * details and binaries, then rebuilding the app and event.
 */
package unnamed;

import java.util.List;
import java.util.function.Function;

public final class ModelBuilderFunction implements Function {
    public final EventLoop builder;

    public ModelBuilderFunction(EventLoop eventLoop) {
        this.builder = eventLoop;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // The input must be SignalData and the stored app must be an AppInfoImpl, or the casts
        // throw.
        SignalData signal = (SignalData) obj;
        EventLoop eventLoop = this.builder;
        EventBuilder eventBuilder = eventLoop.toBuilder();
        AppInfo app = eventLoop.app;
        AppBuilder appBuilder = app.toBuilder();
        Execution execution = (Execution) ((AppInfoImpl) app).execution;
        List threads = execution.threads;
        ExceptionData exception = execution.exception;
        ExitData exitInfo = execution.exitInfo;
        ExecutionDetails details = execution.details;
        List binaries = execution.binaries;
        // Binaries are required: when absent, the failure is reported and null is returned instead
        // of an event.
        if (binaries == null) {
            StringBuilder missing = new StringBuilder();
            if (binaries == null) {
                missing.append(" binaries");
            }
            ErrorReporter.fail(MessageFormatter.join("Missing required properties:", missing));
            return null;
        }
        // A new Execution is built rather than edited, so only the signal changes.
        appBuilder.execution = new Execution(threads, exception, exitInfo, signal, details, binaries);
        eventBuilder.app = appBuilder.build();
        return eventBuilder.build();
    }
}
