package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The Cordova config read from config.xml: the start page and the preferences, by lower-case name. */
public final class CordovaConfig {
    public final Map<String, String> preferences = new HashMap<>();
    // The start page, config.xml's <content src>.
    public String launchUrl;

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = preferences.get(name.toLowerCase(java.util.Locale.ROOT));
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
