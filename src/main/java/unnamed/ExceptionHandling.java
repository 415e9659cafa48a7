package unnamed;

/** Hands an exception no one caught to the context's handler (a library fragment no job reaches: not written). */
public final class ExceptionHandling {
    private ExceptionHandling() {
    }

    public static void handleUncaught(JobContext context, Throwable exception) {
        throw new UnsupportedOperationException();
    }
}
