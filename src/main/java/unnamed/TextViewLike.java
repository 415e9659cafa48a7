package unnamed;

import android.text.TextPaint;
import android.text.method.TransformationMethod;

import java.util.Locale;

/** The text view properties that text layout parameters are taken from. */
public interface TextViewLike {

    TextPaint getPaint();

    int getBreakStrategy();

    int getHyphenationFrequency();

    TransformationMethod getTransformationMethod();

    int getInputType();

    Locale getTextLocale();

    int getLayoutDirection();

    int getTextDirection();
}
