package unnamed;

/** A remote file's version (ETag, else Last-Modified, else "") and size (0 or less: absent). */
public final class VersionInfo {
    public final String version;
    public final long size;

    public VersionInfo(String version, long size) {
        this.version = version;
        this.size = size;
    }
}
