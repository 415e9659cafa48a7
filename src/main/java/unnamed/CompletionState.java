package unnamed;

/** A named marker state of a coroutine, job or channel, compared by identity. */
public final class CompletionState {
    public final int kind;
    public final String symbol;

    public CompletionState(int kind, String symbol) {
        this.kind = kind;
        this.symbol = symbol;
    }
}
