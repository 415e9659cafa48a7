/*
 * Draws one emoji glyph in place of its characters in styled text. getSize scales the glyph's
 * metadata to the paint's line height and stores the resulting width; draw then fills any
 * background over that width and draws the glyph's two chars in the repository's emoji typeface.
 * draw relies on getSize having run first for backgroundWidth.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

public final class EmojiSpan extends ReplacementSpan {
    public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    public final GlyphRasterizer rasterizer;
    public float scale = 1.0f;
    /**
     * Created lazily and reused across draws to hold a copy of the paint with other spans' styles
     * applied.
     */
    public TextPaint textPaint;
    /**
     * Set by getSize; stays -1 until the first measurement.
     */
    public short backgroundWidth = -1;

    public EmojiSpan(GlyphRasterizer rasterizer) {
        AppUtils.checkNotNullMessage("rasterizer cannot be null", rasterizer);
        this.rasterizer = rasterizer;
    }

    @Override // android.text.style.ReplacementSpan
    public final void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        TextPaint spanPaint = null;
        if (charSequence instanceof Spanned) {
            Spanned spanned = (Spanned) charSequence;
            CharacterStyle[] characterStyleArr = spanned.getSpans(start, end, CharacterStyle.class);
            // Matches the case where spans other than this one cover the range; a lone match that
            // is this span uses the incoming paint directly.
            if (characterStyleArr.length != 0 && (characterStyleArr.length != 1 || characterStyleArr[0] != this)) {
                // Other character styles cover this span: draw with a copy they have updated.
                TextPaint styledPaint = this.textPaint;
                if (styledPaint == null) {
                    styledPaint = new TextPaint();
                    this.textPaint = styledPaint;
                }
                styledPaint.set(paint);
                for (CharacterStyle characterStyle : characterStyleArr) {
                    characterStyle.updateDrawState(styledPaint);
                }
                spanPaint = styledPaint;
            } else if (paint instanceof TextPaint) {
                spanPaint = (TextPaint) paint;
            }
        } else if (paint instanceof TextPaint) {
            spanPaint = (TextPaint) paint;
        }
        // Only a TextPaint carries bgColor; the paint's colour and style are restored afterwards
        // because the paint is shared with the rest of the text.
        if (spanPaint != null && spanPaint.bgColor != 0) {
            float right = this.backgroundWidth + x;
            int color = spanPaint.getColor();
            Paint.Style style = spanPaint.getStyle();
            spanPaint.setColor(spanPaint.bgColor);
            spanPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x, top, right, bottom, spanPaint);
            spanPaint.setStyle(style);
            spanPaint.setColor(color);
        }
        EmojiRegistry.get();
        float baseline = y;
        Paint drawPaint = spanPaint != null ? spanPaint : paint;
        GlyphRasterizer rasterizer = this.rasterizer;
        GlyphRepository repository = rasterizer.repository;
        Typeface emojiTypeface = (Typeface) repository.typeface;
        Typeface typeface = drawPaint.getTypeface();
        // The typeface is swapped only for this draw and put back so later text keeps its own
        // font.
        drawPaint.setTypeface(emojiTypeface);
        // Each glyph owns two consecutive chars in the shared array, starting at index times two.
        canvas.drawText((char[]) repository.chars, rasterizer.index * 2, 2, x, baseline, drawPaint);
        drawPaint.setTypeface(typeface);
    }

    @Override // android.text.style.ReplacementSpan
    public final int getSize(Paint paint, CharSequence charSequence, int i, int i2, Paint.FontMetricsInt fontMetricsInt) {
        short s;
        Paint.FontMetricsInt fontMetricsInt2 = this.fontMetrics;
        paint.getFontMetricsInt(fontMetricsInt2);
        // Line height from the font metrics: with ascent -30 and descent 10 this is 40.
        float abs = Math.abs(fontMetricsInt2.descent - fontMetricsInt2.ascent) * 1.0f;
        GlyphRasterizer rasterizer = this.rasterizer;
        GlyphMetadata metadata = rasterizer.metadata();
        int offset = metadata.fieldOffset(14);
        if (offset == 0) {
            s = 0;
        } else {
            s = ((ByteBuffer) metadata.buffer).getShort(offset + metadata.position);
        }
        // With a line height of 40 and a value of 20 in field 14, scale is 2; a field whose offset
        // is 0 reads as 0.
        this.scale = abs / s;
        GlyphMetadata metadata2 = rasterizer.metadata();
        int offset2 = metadata2.fieldOffset(14);
        if (offset2 != 0) {
            ((ByteBuffer) metadata2.buffer).getShort(offset2 + metadata2.position);
        }
        GlyphMetadata metadata3 = rasterizer.metadata();
        int offset3 = metadata3.fieldOffset(12);
        short glyphWidth = 0;
        if (offset3 != 0) {
            glyphWidth = ((ByteBuffer) metadata3.buffer).getShort(offset3 + metadata3.position);
        }
        // Continuing the example, a value of 18 in field 12 gives a width of 36, truncated to a
        // short.
        short width = (short) (glyphWidth * this.scale);
        this.backgroundWidth = width;
        // Reports the paint's own metrics, so the span keeps the surrounding line height.
        if (fontMetricsInt != null) {
            fontMetricsInt.ascent = fontMetricsInt2.ascent;
            fontMetricsInt.descent = fontMetricsInt2.descent;
            fontMetricsInt.top = fontMetricsInt2.top;
            fontMetricsInt.bottom = fontMetricsInt2.bottom;
        }
        return width;
    }
}
