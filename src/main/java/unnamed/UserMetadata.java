package unnamed;

/** A session's metadata store and id (a library fragment the app never reaches). */
public abstract class UserMetadata {
    public Object store;
    public Object sessionId;
}
