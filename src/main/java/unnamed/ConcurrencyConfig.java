package unnamed;

/** Coroutine pool settings (a library fragment no job reaches). */
public abstract class ConcurrencyConfig {
    public static int parallelism;
}
