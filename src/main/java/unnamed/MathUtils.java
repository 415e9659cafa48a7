package unnamed;

/** sRGB helpers of the color state list inflater: linear channels, the XYZ matrix, L* to ARGB. */
public abstract class MathUtils {
    public static float[][] XYZ_MATRIX;

    public static float linearized(int channel) {
        throw new UnsupportedOperationException();
    }

    public static int getArgbFromLStar(float lStar) {
        throw new UnsupportedOperationException();
    }
}
