package unnamed;

import android.content.ClipData;

/** Gives the clip of a content payload. */
public interface ClipProvider {
    ClipData getClip();
}
