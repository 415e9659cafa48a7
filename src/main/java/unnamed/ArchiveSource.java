package unnamed;

/** A source whose pending entries, "first!second" strings in an ArrayDeque, PairQueueReader reads. */
public abstract class ArchiveSource {
    public Object pending;
}
