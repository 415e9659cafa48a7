package unnamed;

import java.nio.MappedByteBuffer;

/** Receives the loaded emoji metadata or the failure. */
public abstract class LoaderCallback {

    public abstract void onLoaded(MetadataRepo repo);

    public abstract void onFailed(Throwable error);

    /** Reads the emoji metadata list from the font file (not implemented). */
    public static Object readMetadata(MappedByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }
}
