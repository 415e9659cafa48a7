package unnamed;

/** A Kotlin function of 3 parameters. */
public interface Function3 extends FunctionMarker {
}
