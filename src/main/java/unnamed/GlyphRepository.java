package unnamed;

/** The emoji font: its typeface and the chars of every glyph (glyph n at 2n and 2n+1). */
public abstract class GlyphRepository {
    public Object typeface;
    public Object chars;
}
