package unnamed;

import android.content.Context;

/** Loads the emoji font described by fontRequest and hands the result to callback (MultiTask case 3). */
public final class EmojiFontConfigLoader {
    public final Context context;
    public final FontRequest fontRequest;
    public final Object lock = new Object();
    public LoaderCallback callback;
    public FontProviderHelper fontHelper;

    public EmojiFontConfigLoader(Context context, FontRequest fontRequest) {
        this.context = context;
        this.fontRequest = fontRequest;
    }

    public FontInfo fetchFont() {
        throw new UnsupportedOperationException();
    }

    public void cleanUp() {
        throw new UnsupportedOperationException();
    }
}
