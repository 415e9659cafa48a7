package unnamed;

/** An open source that can be closed (a library fragment the app never reaches). */
public interface SourceHandle {
    void close();
}
