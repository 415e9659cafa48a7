package unnamed;

/** A Kotlin function of 1 parameters. */
public interface Function1 extends FunctionMarker {
}
