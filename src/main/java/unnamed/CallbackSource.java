package unnamed;

/** The source a result callback listens to (a library fragment no job reaches). */
public interface CallbackSource {
}
