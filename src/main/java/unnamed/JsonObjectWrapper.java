package unnamed;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSONObject whose put and get helpers throw no checked exception: the bridge's data object. */
public class JsonObjectWrapper extends JSONObject {

    public JsonObjectWrapper() {
        super();
    }

    public JsonObjectWrapper(String json) throws JSONException {
        super(json);
    }

    /** A shallow copy of json. */
    public static JsonObjectWrapper fromJson(JSONObject json) {
        return new JsonObjectWrapper().copyFrom(json);
    }

    public static JsonObjectWrapper of(JSONObject json) {
        return fromJson(json);
    }

    protected JsonObjectWrapper copyFrom(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            putValue(key, json.opt(key));
        }
        return this;
    }

    public JsonObjectWrapper putValue(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // Only a null key or a non-finite number gets here.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JsonObjectWrapper putString(String key, String value) {
        return putValue(key, value);
    }

    /** The value comes first, as every caller writes it. */
    public JsonObjectWrapper putInt(int value, String key) {
        return putValue(key, value);
    }

    public JsonObjectWrapper putBoolean(String key, boolean value) {
        return putValue(key, value);
    }

    public String getString(String key, String defaultValue) {
        Object value = opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }
}
