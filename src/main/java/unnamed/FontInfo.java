package unnamed;

import android.net.Uri;

/** One font a font provider returned: its file uri and the provider's result code (0 = OK). */
public abstract class FontInfo {
    public Uri uri;
    public int resultCode;
}
