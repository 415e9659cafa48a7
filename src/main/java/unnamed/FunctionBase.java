package unnamed;

/** A Kotlin function that knows its number of parameters. */
public interface FunctionBase extends FunctionMarker {

    int getArity();
}
