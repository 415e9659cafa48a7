/*
 * Static wrappers around TextView and ICU calls added in API 28.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

/** Text calls that exist from API 28. */
public abstract class TextApiHelper {

    /**
     * The height is in pixels, from the view's top to the first line's baseline.
     */
    public static void setFirstBaselineHeight(TextView textView, int height) {
        textView.setFirstBaselineToTopHeight(height);
    }

    public static PrecomputedText.Params getTextLayoutParams(TextViewLike textViewLike) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gives the locale's digits, zero through nine.
     */
    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }
}
