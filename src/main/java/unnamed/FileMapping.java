package unnamed;

import android.content.Context;
import android.net.Uri;

import java.nio.MappedByteBuffer;

/** Maps a content file into memory (a library fragment the app never reaches: not implemented). */
public abstract class FileMapping {
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        throw new UnsupportedOperationException();
    }
}
