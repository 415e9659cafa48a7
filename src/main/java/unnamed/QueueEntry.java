package unnamed;

/** A queue head split into its two parts. */
public final class QueueEntry {
    public final String first;
    public final String second;

    public QueueEntry(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
