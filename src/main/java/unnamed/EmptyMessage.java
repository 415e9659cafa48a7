package unnamed;

/** The message with no fields. */
public final class EmptyMessage {
    private static final EmptyMessage DEFAULT_INSTANCE = new EmptyMessage();

    public static EmptyMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
