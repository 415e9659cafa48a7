/*
 * Builds PrecomputedText.Params from a TextPaint in two steps: builderFor creates the builder, and
 * apply turns it into the finished params.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

/** PrecomputedText.Params calls used from API 29 (TextLayoutParams). */
public abstract class Api29Helper {

    public static PrecomputedText.Params.Builder builderFor(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }

    public static PrecomputedText.Params apply(PrecomputedText.Params.Builder builder) {
        return builder.build();
    }
}
