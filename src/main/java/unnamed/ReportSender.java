package unnamed;

/** Sends the stored reports on an executor. */
public interface ReportSender {
    BaseTask sendReports(Object settings, WorkerExecutor executor);
}
