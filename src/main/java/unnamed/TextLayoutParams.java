/*
 * Holds the paint, text direction heuristic, break strategy and hyphenation frequency used to lay
 * out text. equals, hashCode and toString compare or show these settings, not object identity. An
 * instance can be built from PrecomputedText.Params or from the four values directly. On API 29
 * and above, the direct constructor also passes a builder from Api29Helper.builderFor, set with
 * the same values, to Api29Helper.apply.
 */
package unnamed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

public final class TextLayoutParams {
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextDirectionHeuristic textDirection;
    public final TextPaint paint;

    /**
     * Equal only when break strategy, hyphenation frequency and text direction match and the
     * paint's size, scale, skew, letter spacing, elegant text height, font features, flags,
     * locales and typeface also match.
     */
    @Override
    public final boolean equals(Object obj) {
        // Same instance is equal without any further checks.
        if (obj == this) {
            return true;
        }
        if (obj instanceof TextLayoutParams) {
            TextLayoutParams other = (TextLayoutParams) obj;
            TextPaint otherPaint = other.paint;
            // The cheap integer fields are compared first, before any paint getters are called.
            if (breakStrategy == other.breakStrategy && hyphenationFrequency == other.hyphenationFrequency) {
                TextPaint ownPaint = this.paint;
                if (ownPaint.getTextSize() == otherPaint.getTextSize()
                    && ownPaint.getTextScaleX() == otherPaint.getTextScaleX()
                    && ownPaint.getTextSkewX() == otherPaint.getTextSkewX()
                    && ownPaint.getLetterSpacing() == otherPaint.getLetterSpacing()
                    && ownPaint.isElegantTextHeight() == otherPaint.isElegantTextHeight()
                    && TextUtils.equals(ownPaint.getFontFeatureSettings(), otherPaint.getFontFeatureSettings())
                    && ownPaint.getFlags() == otherPaint.getFlags()
                    && ownPaint.getTextLocales().equals(otherPaint.getTextLocales())
                    && (ownPaint.getTypeface() == null ? otherPaint.getTypeface() == null
                        : ownPaint.getTypeface().equals(otherPaint.getTypeface()))
                    && this.textDirection == other.textDirection) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes every field equals compares except font feature settings, so instances that
        // compare equal get the same hash.
        Object[] os = new Object[11];
        TextPaint textPaint = this.paint;
        os[0] = textPaint.getTextSize();
        os[1] = textPaint.getTextScaleX();
        os[2] = textPaint.getTextSkewX();
        os[3] = textPaint.getLetterSpacing();
        os[4] = textPaint.getFlags();
        os[5] = textPaint.getTextLocales();
        os[6] = textPaint.getTypeface();
        os[7] = textPaint.isElegantTextHeight();
        Integer breakStrategyInt = this.breakStrategy;
        Integer hyphenationFreqInt = this.hyphenationFrequency;
        os[8] = this.textDirection;
        os[9] = breakStrategyInt;
        os[10] = hyphenationFreqInt;
        return Objects.hash(os);
    }

    @Override
    public final String toString() {
        StringBuilder sb1 = new StringBuilder("{");
        TextPaint textPaint = this.paint;
        sb1.append("textSize=" + textPaint.getTextSize());
        sb1.append(", textScaleX=" + textPaint.getTextScaleX());
        sb1.append(", textSkewX=" + textPaint.getTextSkewX());
        sb1.append(", letterSpacing=" + textPaint.getLetterSpacing());
        sb1.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        sb1.append(", textLocale=" + textPaint.getTextLocales());
        sb1.append(", typeface=" + textPaint.getTypeface());
        // Font variation settings are shown only on API 26 and above, where
        // getFontVariationSettings exists. equals does not compare them.
        if (Build.VERSION.SDK_INT >= 26) {
            sb1.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }
        sb1.append(", textDir=" + this.textDirection);
        sb1.append(", breakStrategy=" + this.breakStrategy);
        sb1.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        sb1.append("}");
        return sb1.toString();
    }

    public TextLayoutParams(PrecomputedText.Params params) {
        // Takes the paint, direction, break strategy and hyphenation frequency straight from the
        // given params.
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    public TextLayoutParams(TextPaint tp, TextDirectionHeuristic textDir, int bs, int hf) {
        // The Api29Helper call is made only on API 29 and above, and before the fields are set.
        // The fields are assigned the same way on every API level.
        if (Build.VERSION.SDK_INT >= 29) {
            Api29Helper.apply(
                Api29Helper.builderFor(tp)
                    .setBreakStrategy(bs)
                    .setHyphenationFrequency(hf)
                    .setTextDirection(textDir)
            );
        }
        this.paint = tp;
        this.textDirection = textDir;
        this.breakStrategy = bs;
        this.hyphenationFrequency = hf;
    }
}
