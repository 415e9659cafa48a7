package unnamed;

/** Window insets passed to and returned by a WindowInsetsListener. */
public interface WindowInsetsHolder {
}
