/*
 * Holds one downloadable-font request as six final fields, each stored exactly as the constructor
 * receives it with no checks, so a null argument stays null.
 */
package unnamed;

import java.util.List;

/** A request for a downloadable font: provider, query and the provider's certificate sets. */
public final class FontRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    /**
     * A raw List, so its element type is not checked here and readers must cast each entry.
     */
    public final List certificates;
    public final String systemFontName;
    public final String variationSettings;

    public FontRequest(String providerAuthority, String providerPackage, String query, List certificates, String systemFontName, String variationSettings) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
        this.systemFontName = systemFontName;
        this.variationSettings = variationSettings;
    }
}
