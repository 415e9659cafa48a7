package unnamed;

/** One emoji glyph: its index in repository and its metadata. */
public abstract class GlyphRasterizer {
    public GlyphRepository repository;
    public int index;

    public abstract GlyphMetadata metadata();
}
