package unnamed;

/** Reports a part's written bytes as region progress, offset by the parts already done. */
public final class PartProgressCallback implements ByteProgress {
    public final DownloadProgress progress;
    public final long base;
    public final DownloadPart part;
    // 0 for the first try, 1 for the retry after a failed resume.
    public final int attempt;

    public PartProgressCallback(DownloadProgress progress, long base, DownloadPart part, int attempt) {
        this.progress = progress;
        this.base = base;
        this.part = part;
        this.attempt = attempt;
    }

    @Override
    public void report(long written, long total) {
        progress.update(0, base + written, part.id);
    }
}
