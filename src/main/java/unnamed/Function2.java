package unnamed;

/** A Kotlin function of 2 parameters. */
public interface Function2 extends FunctionMarker {
    Object invoke(Object first, Object second);
}
