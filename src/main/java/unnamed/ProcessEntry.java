package unnamed;

/** A process's id and label (a library fragment the app never reaches). */
public final class ProcessEntry {
    public final int pid;
    public final String label;

    public ProcessEntry(int pid, String label) {
        this.pid = pid;
        this.label = label;
    }
}
