package unnamed;

/** Hands an exception no one caught to the context's handler (a library fragment the app never reaches: not implemented). */
public final class ExceptionHandling {
    private ExceptionHandling() {
    }

    public static void handleUncaught(JobContext context, Throwable exception) {
        throw new UnsupportedOperationException();
    }
}
