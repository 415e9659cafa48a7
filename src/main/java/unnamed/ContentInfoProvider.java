package unnamed;

import android.view.ContentInfo;

/** Gives a content payload. */
public interface ContentInfoProvider {
    ContentInfo getContent();
}
