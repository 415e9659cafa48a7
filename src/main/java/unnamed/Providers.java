package unnamed;

/** Makes providers (a library fragment the app never reaches: not implemented). */
public final class Providers {
    private Providers() {
    }

    public static LazyValue singleton(Object provider) {
        throw new UnsupportedOperationException();
    }
}
