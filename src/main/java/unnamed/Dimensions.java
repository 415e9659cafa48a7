/*
 * BaseDimension subclass with five named size constants. Each is built from the same value, 18,
 * passed to the superclass constructor.
 */
package unnamed;

public final class Dimensions extends BaseDimension {
  public static final Dimensions SMALL = new Dimensions(18);
  public static final Dimensions MEDIUM = new Dimensions(18);
  public static final Dimensions LARGE = new Dimensions(18);
  public static final Dimensions XLARGE = new Dimensions(18);
  public static final Dimensions XXLARGE = new Dimensions(18);

  public Dimensions(int pt) {
    super(pt);
  }
}
