package unnamed;

import java.util.Map;

/** A Profiling Manager file's top-level values by name. */
public final class ProfileData {
    public final Map<String, String> values;

    public ProfileData(Map<String, String> values) {
        this.values = values;
    }
}
