/*
 * Wraps a JsonObjectBuilder so that an Exception from put is logged under the "Plugin" tag instead
 * of propagating; toString returns the builder's text.
 */
package unnamed;

public final class SafeStore {
    public final JsonObjectBuilder store;

    public SafeStore() {
        this(new JsonObjectBuilder());
    }

    public final void put(String key, Object value) {
        try {
            this.store.put(key, value);
        } catch (Exception e) {
            BridgeLog.error(BridgeLog.tag("Plugin"), "", e);
        }
    }

    @Override
    public final String toString() {
        return this.store.toString();
    }

    public SafeStore(JsonObjectBuilder jsonObjectBuilder) {
        this.store = jsonObjectBuilder;
    }
}
