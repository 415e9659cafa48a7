package unnamed;

/** Told an int value. */
public interface IntListener {
    void onValue(int value);
}
