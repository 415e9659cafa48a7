package unnamed;

/** An activity result a fragment waits for: the fragment's id and the request code. */
public abstract class PendingResult {
    public String who;
    public int requestCode;
}
