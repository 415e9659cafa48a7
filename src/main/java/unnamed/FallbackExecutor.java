package unnamed;

/** The delay dispatcher used when no main dispatcher is chosen (a library fragment no job reaches). */
public final class FallbackExecutor implements DelayDispatcher {
    public static final FallbackExecutor INSTANCE = new FallbackExecutor();

    private FallbackExecutor() {
    }
}
