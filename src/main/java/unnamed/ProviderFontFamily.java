package unnamed;

import java.util.List;

/** A font family fetched from a provider: its requests in order of preference. */
public final class ProviderFontFamily implements FontFamilyResult {
    public final List fontRequests;
    public final int fetchStrategy;
    public final int fetchTimeout;
    public final String familyName;

    public ProviderFontFamily(List fontRequests, int fetchStrategy, int fetchTimeout, String familyName) {
        this.fontRequests = fontRequests;
        this.fetchStrategy = fetchStrategy;
        this.fetchTimeout = fetchTimeout;
        this.familyName = familyName;
    }
}
