package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The Cordova preferences read from config.xml, by lower-case name. */
public final class CordovaConfig {
    public final Map<String, String> preferences = new HashMap<>();

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = preferences.get(name.toLowerCase(java.util.Locale.ROOT));
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
