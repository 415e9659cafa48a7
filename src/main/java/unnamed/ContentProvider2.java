package unnamed;

import android.view.ContentInfo;

/** Gives a content payload. */
public interface ContentProvider2 {
    ContentInfo getContent();
}
