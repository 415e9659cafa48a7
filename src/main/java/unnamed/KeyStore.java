package unnamed;

import java.util.Map;

/** Custom keys and their values (a library fragment the app never reaches). */
public abstract class KeyStore {
    public Map keys;
}
