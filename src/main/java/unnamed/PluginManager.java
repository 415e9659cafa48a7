package unnamed;

import java.util.Map;

/** The web view plugins by name. */
public abstract class PluginManager {
    public Map entries;
}
