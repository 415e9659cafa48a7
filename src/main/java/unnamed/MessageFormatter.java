/*
 * Static string-building helpers that join prefixes and values with plain concatenation;
 * formatRange and formatCount only forward to format and formatWithPrefix, and the private
 * constructor keeps the class from being instantiated.
 */
package unnamed;

/** Builds the messages ErrorReporter logs: a prefix, then the value. */
public final class MessageFormatter {

    private MessageFormatter() {
    }

    /**
     * Each prefix goes straight before its number with no added spacing, e.g. format(3, 7, "from
     * ", " to ") gives "from 3 to 7".
     */
    public static String format(int first, int second, String firstPrefix, String secondPrefix) {
        return firstPrefix + first + secondPrefix + second;
    }

    public static String formatRange(int from, int to, String fromPrefix, String toPrefix) {
        return format(from, to, fromPrefix, toPrefix);
    }

    public static String formatWithPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String formatCount(int count, String prefix) {
        return formatWithPrefix(count, prefix);
    }

    public static String join(String prefix, CharSequence rest) {
        return prefix + rest;
    }

    /**
     * Appends to the caller's builder, so any text already in it comes first and the builder keeps
     * both parts afterwards.
     */
    public static String joinParts(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String joinStrings(String first, String second, String third) {
        return first + second + third;
    }
}
