/*
 * Returns a value on each get() call, chosen by the action code fixed at construction: zero asks
 * the owner's provider directly.
 */
package unnamed;

public final class LazyValueSupplier implements ValueSupplier {

    public final ScopeHolder owner;
    public final int action;

    public LazyValueSupplier(ScopeHolder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (action) {
            case 0:
                return this.owner.provider.provide();
            default: {
                ScopeHolder owner = this.owner;
                // Any nonzero action builds a component from the owner and the dependency array
                // held in its LazyValue.
                return ComponentFactory.build(owner, (Dependency[]) ((LazyValue) owner.dependencies).getValue());
            }
        }
    }
}
