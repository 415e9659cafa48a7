package unnamed;

import android.graphics.Typeface;

/** The emoji typeface and its metadata, and the worker it hands tasks to (a library fragment the app never reaches). */
public final class MetadataRepo {
    public final Typeface typeface;
    public final Object metadata;
    public Object worker;

    public MetadataRepo(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
