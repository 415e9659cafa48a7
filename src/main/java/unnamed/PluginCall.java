package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/** One call from the web layer to a plugin method; plugins read its options and settle it from any thread. */
public final class PluginCall {
    public final MessageHandler callbacks;
    public final String pluginId;
    public final String callbackId;
    public final String methodName;
    public final JsonObjectWrapper options;
    // Set by a method that answers more than once (a listener); the bridge then keeps the call in savedCalls.
    public boolean keepAlive;

    public PluginCall(MessageHandler callbacks, String pluginId, String callbackId, String methodName, JsonObjectWrapper options) {
        this.callbacks = callbacks;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.options = options;
    }

    public String getString(String key, String defaultValue) {
        return options.getString(key, defaultValue);
    }

    /** null when the option is absent or not a number. */
    public Double getDouble(String key) {
        Object value = options.opt(key);
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public int getInt(String key, int defaultValue) {
        Object value = options.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = options.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JsonArrayWrapper getArray(String key, JsonArrayWrapper defaultValue) {
        JSONArray value = options.optJSONArray(key);
        return value == null ? defaultValue : JsonArrayWrapper.of(value);
    }

    public JsonObjectWrapper getObject(String key, JsonObjectWrapper defaultValue) {
        JSONObject value = options.optJSONObject(key);
        return value == null ? defaultValue : JsonObjectWrapper.fromJson(value);
    }

    public void resolve() {
        resolveEmpty();
    }

    public void resolve(JsonObjectWrapper data) {
        resolveWith(data);
    }

    public void resolveEmpty() {
        resolveWith(new JsonObjectWrapper());
    }

    public void resolveWith(JsonObjectWrapper data) {
        callbacks.sendResponse(this, data);
    }

    public void reject(String message, String code, Exception error) {
        callbacks.sendError(this, message, code, error);
    }
}
