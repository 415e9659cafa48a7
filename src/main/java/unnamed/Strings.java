package unnamed;

/** String checks. */
public final class Strings {
    private Strings() {
    }

    /** True when text is empty or only whitespace. */
    public static boolean isBlank(String text) {
        return text.isBlank();
    }
}
