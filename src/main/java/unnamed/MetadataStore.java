package unnamed;

import java.util.Map;

/** Writes a session's keys (a library fragment the app never reaches). */
public interface MetadataStore {
    void writeKeys(String sessionId, Map keys, boolean isInternal);
}
