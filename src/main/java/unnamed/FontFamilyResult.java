package unnamed;

/** What a font-family XML resource parses into (AppUtils.parseFontFamily). */
public interface FontFamilyResult {
}
