package unnamed;

/** The bridge's link to the web layer: it carries each call's reply back to the WebView. */
public final class MessageHandler {
    public final PluginHost bridge;

    public MessageHandler(PluginHost bridge) {
        this.bridge = bridge;
    }

    public void sendResponse(PluginCall call, JsonObjectWrapper data) {
        throw new UnsupportedOperationException("not yet: The bridge and the start");
    }

    public void sendError(PluginCall call, String message, String code, Exception error) {
        throw new UnsupportedOperationException("not yet: The bridge and the start");
    }
}
