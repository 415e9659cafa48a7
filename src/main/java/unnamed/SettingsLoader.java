package unnamed;

/** Loads crash reports and sends them on its worker (a library fragment the app never reaches). */
public abstract class SettingsLoader {
    public ReportSender reportSender;
    public WorkerExecutor worker;

    public static BaseTask awaitCrashFile(SettingsLoader loader) {
        throw new UnsupportedOperationException();
    }
}
