package unnamed;

import java.util.function.Predicate;

/** Matches the queued download of one region id (kind 1, the only one used). */
public final class KeyPredicate implements Predicate<DownloadJob> {
    public final int kind;
    public final String id;

    public KeyPredicate(int kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    @Override
    public boolean test(DownloadJob job) {
        return job.region.equals(id);
    }
}
