package unnamed;

/** Makes providers (a library fragment no job reaches: not written). */
public final class Providers {
    private Providers() {
    }

    public static LazyValue singleton(Object provider) {
        throw new UnsupportedOperationException();
    }
}
