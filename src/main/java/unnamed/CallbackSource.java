package unnamed;

/** The source a result callback listens to (a library fragment the app never reaches). */
public interface CallbackSource {
}
