package unnamed;

/** An open source that can be closed (a library fragment no job reaches). */
public interface SourceHandle {
    void close();
}
