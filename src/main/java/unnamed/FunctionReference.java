package unnamed;

/** A Kotlin function reference: arity, owner class, name and JVM signature (a library fragment the app never reaches). */
public abstract class FunctionReference implements FunctionBase {
    public final int arity;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public FunctionReference(int arity, Class owner, String name, String signature, int flags) {
        this.arity = arity;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }

    @Override
    public int getArity() {
        return arity;
    }
}
