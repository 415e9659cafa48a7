package unnamed;

/** Progress of one file's download: bytes written so far of the planned total. */
public interface ByteProgress {
    void report(long written, long total);
}
