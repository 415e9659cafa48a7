package unnamed;

/** Progress sink of a region download's tasks. */
public interface DownloadProgress {
    // A segment (index progressIndex) is finished.
    void report(int requestId, int index, String name);

    // bytes of the current task are done; part names what is being fetched.
    void update(int requestId, long bytes, String part);
}
