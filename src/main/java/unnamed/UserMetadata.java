package unnamed;

/** A session's metadata store and id (a library fragment no job reaches). */
public abstract class UserMetadata {
    public Object store;
    public Object sessionId;
}
