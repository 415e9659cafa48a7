package unnamed;

/** Told a new state. */
public interface StateListener {
    void onStateChanged(int state);
}
