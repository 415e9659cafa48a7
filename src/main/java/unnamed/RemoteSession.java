package unnamed;

/** A session with a bound remote service. */
public interface RemoteSession {
}
