package unnamed;

/** The global part of a metrics report: storage usage. */
public final class GlobalUsage {
    public final StorageUsage usage;

    public GlobalUsage(StorageUsage usage) {
        this.usage = usage;
    }
}
