package unnamed;

/** Base of the function objects that know how many arguments they take. */
public abstract class ArityLambda {
    public final int arity;

    public ArityLambda(int arity) {
        this.arity = arity;
    }
}
