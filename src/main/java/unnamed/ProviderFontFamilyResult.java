package unnamed;

/** A font family made of local font files. */
public final class ProviderFontFamilyResult implements FontFamilyResult {
    public final ProviderFont[] fonts;

    public ProviderFontFamilyResult(ProviderFont[] fonts) {
        this.fonts = fonts;
    }
}
