/*
 * Groups the parts of a crash event's execution into one immutable object. The constructor stores
 * each argument as given, without copying the lists or checking for null.
 */
package unnamed;

import java.util.List;

/** A crash event's execution: threads, exception, exit info, signal, details and binaries. */
public final class Execution {
    /**
     * threads and binaries are raw lists, so their element types are not checked here.
     */
    public final List threads;
    public final ExceptionData exception;
    public final ExitData exitInfo;
    public final SignalData signal;
    public final ExecutionDetails details;
    public final List binaries;

    public Execution(List threads, ExceptionData exception, ExitData exitInfo, SignalData signal, ExecutionDetails details, List binaries) {
        this.threads = threads;
        this.exception = exception;
        this.exitInfo = exitInfo;
        this.signal = signal;
        this.details = details;
        this.binaries = binaries;
    }
}
