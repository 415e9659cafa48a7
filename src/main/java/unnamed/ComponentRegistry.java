/*
 * Keeps saved-state providers in registration order; registering an existing key replaces its
 * provider but keeps that key's original position.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Saved-state providers by key. */
public final class ComponentRegistry {
    public final Map<String, AppCompatStateProvider> providers = new LinkedHashMap<>();

    public void registerProvider(String key, AppCompatStateProvider provider) {
        providers.put(key, provider);
    }
}
