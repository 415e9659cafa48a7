package unnamed;

/** A messaging token as cached on the device. */
public interface StoredToken {
}
