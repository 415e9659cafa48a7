package unnamed;

/** The emoji font loader used from API 28. */
public final class EmojiFontLoaderApi28 extends EmojiFontLoader {

    public EmojiFontLoaderApi28(int kind) {
        super(kind);
    }
}
