package unnamed;

/** Play Core's logger under the names the review client uses: TaggedHolder's type-29 role. */
public final class PlayLogger extends TaggedHolder {
    /** The log prefix (uid, pid and the logging file's name). */
    public final Object tag;

    public PlayLogger(String file) {
        super(file);
        this.tag = value;
    }

    public void info(String message, Object... args) {
        logInfo(message, args);
    }

    public static String format(String tag, String format, Object[] params) {
        return formatMessage(tag, format, params);
    }
}
