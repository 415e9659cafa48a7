package unnamed;

/** The viewing conditions a HctColor is converted under. */
public abstract class ColorViewingConditions {
    public static ColorViewingConditions DEFAULT;
}
