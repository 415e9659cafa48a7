package unnamed;

/** Computes one of a ProcessTagger's lazy values, chosen by kind (a library fragment the app never reaches: not implemented). */
public final class LazyProvider implements ValueSupplier {
    public final ProcessTagger owner;
    public final int kind;

    public LazyProvider(ProcessTagger owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object get() {
        throw new UnsupportedOperationException();
    }
}
