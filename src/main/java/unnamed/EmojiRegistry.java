package unnamed;

/** The process-wide emoji registry; get() fails while none is set up. */
public abstract class EmojiRegistry {

    public static EmojiRegistry get() {
        throw new UnsupportedOperationException();
    }
}
