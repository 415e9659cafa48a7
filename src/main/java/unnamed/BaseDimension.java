package unnamed;

/** A size in points. */
public abstract class BaseDimension {
    public final int pt;

    public BaseDimension(int pt) {
        this.pt = pt;
    }
}
