package unnamed;

import java.lang.ref.Reference;

/** The shared store of pending topic operations (a library fragment the app never reaches). */
public final class TopicStore {
    public static Reference instance;
    public PreferencesQueue queue;
}
