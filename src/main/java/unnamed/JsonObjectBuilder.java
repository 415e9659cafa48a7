/*
 * Builds bridge replies whose puts throw no checked exception: both put overrides go through
 * putValue, which turns a JSONException into an IllegalArgumentException, and return this so calls
 * can be chained.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** The JsonObjectWrapper that plugins build replies with: put without checked exceptions, typed getters. */
public class JsonObjectBuilder extends JsonObjectWrapper {

    public JsonObjectBuilder() {
        super();
    }

    public static JsonObjectBuilder from(JSONObject json) throws JSONException {
        // The cast holds because copyFrom returns this, and this is the new builder.
        return (JsonObjectBuilder) new JsonObjectBuilder().copyFrom(json);
    }

    @Override
    public JsonObjectBuilder put(String key, Object value) {
        putValue(key, value);
        return this;
    }

    @Override
    public JsonObjectBuilder put(String key, boolean value) {
        putValue(key, value);
        return this;
    }

    public Integer getInteger(String key, Integer defaultValue) {
        Object value = opt(key);
        // Any Number counts, so a stored 3.7 comes back as 3; a missing key or a non-number gives
        // defaultValue.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JsonObjectBuilder getObject(String key, JsonObjectBuilder defaultValue) throws JSONException {
        JSONObject value = optJSONObject(key);
        // A nested object comes back as a new builder copied from it, so later puts on the result
        // do not change this object.
        return value == null ? defaultValue : from(value);
    }
}
