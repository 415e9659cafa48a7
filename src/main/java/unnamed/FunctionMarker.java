package unnamed;

/** Marks an object that is a Kotlin function. */
public interface FunctionMarker {
}
