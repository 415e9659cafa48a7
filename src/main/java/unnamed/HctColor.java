package unnamed;

/** A color in hue, chroma and tone with its CAM16 coordinates (J*, a*, b*). */
public abstract class HctColor {
    public float hue;
    public float chroma;
    public float lightness;
    public float jStar;
    public float aStar;
    public float bStar;

    public abstract int toArgb(ColorViewingConditions conditions);

    public static HctColor fromInt(int argb) {
        throw new UnsupportedOperationException();
    }

    public static HctColor fromJch(float j, float chroma, float hue) {
        throw new UnsupportedOperationException();
    }
}
