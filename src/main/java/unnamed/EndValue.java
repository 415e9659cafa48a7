package unnamed;

/** An end value of a ValueGroup. */
public interface EndValue {
}
