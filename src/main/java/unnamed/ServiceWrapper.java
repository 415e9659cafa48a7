/*
 * BaseWrapper subclass that only passes its WrapperHost to the superclass constructor.
 */
package unnamed;

public final class ServiceWrapper extends BaseWrapper {
    public ServiceWrapper(WrapperHost wrapper) {
        super(wrapper);
    }
}
