package unnamed;

import java.util.Map;

/** Custom keys and their values (a library fragment no job reaches). */
public abstract class KeyStore {
    public Map keys;
}
