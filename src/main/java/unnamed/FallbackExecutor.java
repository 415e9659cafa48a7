package unnamed;

/** The delay dispatcher used when no main dispatcher is chosen (a library fragment the app never reaches). */
public final class FallbackExecutor implements DelayDispatcher {
    public static final FallbackExecutor INSTANCE = new FallbackExecutor();

    private FallbackExecutor() {
    }
}
