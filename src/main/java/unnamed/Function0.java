package unnamed;

/** A Kotlin function of 0 parameters. */
public interface Function0 extends FunctionMarker {
}
