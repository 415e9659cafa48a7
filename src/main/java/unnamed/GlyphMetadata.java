package unnamed;

/** A glyph's metadata table read from buffer at position. */
public abstract class GlyphMetadata {
    public Object buffer;
    public int position;

    /** The offset of field id within the table, 0 when absent. */
    public abstract int fieldOffset(int id);
}
