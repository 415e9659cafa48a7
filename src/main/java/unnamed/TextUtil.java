/*
 * Joins strings by plain concatenation; a null argument appears as "null".
 */
package unnamed;

/** String joining helpers. */
public final class TextUtil {

    private TextUtil() {
    }

    public static String concat(String first, String second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /**
     * Appends to builder itself, which keeps the added text after the call.
     */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
