package unnamed;

/** A result on its way to a registered callback. */
public abstract class DeliveredResult {
    public Object value;
}
