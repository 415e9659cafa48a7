package unnamed;

/** The ways a batch of local notifications can be refused; report rejects the call with the error's name. */
public enum NotificationError {
    INVALID_NOTIFICATIONS_ARRAY,
    INVALID_NOTIFICATION_FORMAT,
    IDENTIFIER_NOT_INT,
    INVALID_JSON,
    INVALID_DATE_FORMAT;

    public void report(PluginCall call) {
        report(call, null);
    }

    public void report(PluginCall call, Exception e) {
        call.reject(name(), null, e);
    }
}
