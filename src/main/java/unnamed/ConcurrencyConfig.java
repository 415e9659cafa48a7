package unnamed;

/** Coroutine pool settings (a library fragment the app never reaches). */
public abstract class ConcurrencyConfig {
    public static int parallelism;
}
