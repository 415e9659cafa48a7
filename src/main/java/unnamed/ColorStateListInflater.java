/*
 * Builds a ColorStateList from a selector XML resource, where each item element adds one color and
 * the state set it applies to. An item's color comes from its color attribute; a reference to a
 * non-color resource is inflated recursively and its default color is used. An alpha attribute
 * scales the color's alpha, and an L* attribute in 0..100 swaps the color for one of the same hue
 * at that CIE lightness, found by nested bisections over chroma and J, or for a grey of that
 * lightness when none fits. Every other item attribute becomes a state. Colors and state sets
 * build up in growable parallel arrays that are trimmed to the item count at the end.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

import place.hike.app.R;

public abstract class ColorStateListInflater {
    /**
     * One TypedValue per thread, reused for every item lookup, recursive calls included; the outer
     * call reads its type before recursing, so the inner call overwriting it does no harm.
     */
    public static final ThreadLocal typedValueCache = new ThreadLocal<>();

    public static ColorStateList inflate(Resources resources, XmlResourceParser xmlResourceParser, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        AttributeSet asAttributeSet = Xml.asAttributeSet(xmlResourceParser);
        int next;
        // Skips events until the first start tag (2) or end of document (1), which are
        // XmlPullParser event codes; reaching the end first means there is no root element.
        do {
            next = xmlResourceParser.next();
        } while (next != 2 && next != 1);
        if (next != 2) {
            throw new XmlPullParserException("No start tag found");
        }
        String name = xmlResourceParser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(xmlResourceParser.getPositionDescription() + ": invalid color state list tag " + name);
        }
        // Items sit one level below the selector, so this is the depth an item start tag must not
        // exceed.
        int depth = xmlResourceParser.getDepth() + 1;
        // Both arrays start with room for 20 items and are cut to the real count before the list
        // is built.
        Object[] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int count = 0;
        while (true) {
            int next2 = xmlResourceParser.next();
            if (next2 == 1) {
                break;
            }
            int depth2 = xmlResourceParser.getDepth();
            // 3 is the end-tag event: an end tag shallower than item depth closes the selector, so
            // anything after it is not read.
            if (depth2 < depth && next2 == 3) {
                break;
            }
            // Only item start tags count; other elements and anything nested deeper than an item
            // are passed over.
            if (next2 == 2 && depth2 <= depth && xmlResourceParser.getName().equals("item")) {
                int[] itemAttrs = ThemeAttrs.colorStateListItemAttrs;
                TypedArray obtainAttributes;
                // With a theme, theme attribute references in the item resolve; without one, only
                // plain resource values are read.
                if (theme == null) {
                    obtainAttributes = resources.obtainAttributes(asAttributeSet, itemAttrs);
                } else {
                    obtainAttributes = theme.obtainStyledAttributes(asAttributeSet, itemAttrs, 0, 0);
                }
                // Index 0 holds the color; -1 means it is a literal rather than a resource
                // reference.
                int resourceId = obtainAttributes.getResourceId(0, -1);
                int color;
                if (resourceId != -1) {
                    ThreadLocal threadLocal = typedValueCache;
                    TypedValue typedValue = (TypedValue) threadLocal.get();
                    if (typedValue == null) {
                        typedValue = new TypedValue();
                        threadLocal.set(typedValue);
                    }
                    resources.getValue(resourceId, typedValue, true);
                    int valueType = typedValue.type;
                    // A reference that resolves to something other than a color int, such as
                    // another selector file, is inflated as a nested list and its default color is
                    // used; any failure there falls back to reading the attribute directly, with
                    // magenta as the default.
                    if (valueType < TypedValue.TYPE_FIRST_COLOR_INT || valueType > TypedValue.TYPE_LAST_COLOR_INT) {
                        try (XmlResourceParser parser = resources.getXml(resourceId)) {
                            color = inflate(resources, parser, theme).getDefaultColor();
                        } catch (Exception e) {
                            color = obtainAttributes.getColor(0, Color.MAGENTA);
                        }
                    } else {
                        color = obtainAttributes.getColor(0, Color.MAGENTA);
                    }
                } else {
                    color = obtainAttributes.getColor(0, Color.MAGENTA);
                }
                float f;
                // Alpha scale comes from index 1, then index 3, and 1.0 leaves the alpha
                // unchanged.
                if (obtainAttributes.hasValue(1)) {
                    f = obtainAttributes.getFloat(1, 1.0f);
                } else if (obtainAttributes.hasValue(3)) {
                    f = obtainAttributes.getFloat(3, 1.0f);
                } else {
                    f = 1.0f;
                }
                float lStar;
                // From API 31 the index 2 L* attribute is preferred, otherwise index 4 is read; -1
                // marks no L* requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && obtainAttributes.hasValue(2)) {
                    lStar = obtainAttributes.getFloat(2, -1.0f);
                } else {
                    lStar = obtainAttributes.getFloat(4, -1.0f);
                }
                // The typed array is released here; later steps read only the raw attribute set.
                obtainAttributes.recycle();
                int attributeCount = asAttributeSet.getAttributeCount();
                int[] states = new int[attributeCount];
                int stateCount = 0;
                // Each attribute other than the color, either alpha and L* becomes a state: a true
                // value keeps its id and a false value stores the negated id, so
                // state_pressed="false" gives -id, which StateSet reads as "must not be pressed".
                for (int index = 0; index < attributeCount; index++) {
                    int attributeNameResource = asAttributeSet.getAttributeNameResource(index);
                    if (attributeNameResource != android.R.attr.color && attributeNameResource != android.R.attr.alpha
                            && attributeNameResource != R.attr.alpha && attributeNameResource != R.attr.lStar) {
                        int nextStateCount = stateCount + 1;
                        if (!asAttributeSet.getAttributeBooleanValue(index, false)) {
                            attributeNameResource = -attributeNameResource;
                        }
                        states[stateCount] = attributeNameResource;
                        stateCount = nextStateCount;
                    }
                }
                int[] trimStateSet = StateSet.trimStateSet(states, stateCount);
                // Any L* outside 0..100, including the default -1, leaves the color's RGB alone.
                boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
                if (f != 1.0f || hasLStar) {
                    // Alpha is scaled and rounded, then clamped to 0..255; alpha 255 with scale
                    // 0.5 gives 127.5 + 0.5 = 128, and alpha 200 with scale 2 gives 400, clamped
                    // to 255.
                    int scaledAlpha = (int) (Color.alpha(color) * f + 0.5f);
                    int alpha;
                    if (scaledAlpha < 0) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                        if (scaledAlpha <= 255) {
                            alpha = scaledAlpha;
                        }
                    }
                    // The labelled block lets a first-pass match jump straight to the alpha step.
                    adjust: {
                        if (hasLStar) {
                            // Find a color of the same hue with the requested L*, lowering chroma where needed
                            HctColor source = HctColor.fromInt(color);
                            float sourceHue = source.hue;
                            float highChroma = source.chroma;
                            ColorViewingConditions conditions = ColorViewingConditions.DEFAULT;
                            // Near-grey sources (chroma below 1) or an L* that rounds to 0 or 100
                            // skip the search and take the grey of that L*.
                            if (!(highChroma < 1.0) && !(Math.round(lStar) <= 0.0) && !(Math.round(lStar) >= 100.0)) {
                                float hue;
                                // Hue is clamped into 0..360 before use.
                                if (sourceHue < 0.0f) {
                                    hue = 0.0f;
                                } else {
                                    hue = Math.min(360.0f, sourceHue);
                                }
                                float chroma = highChroma;
                                float lowChroma = 0.0f;
                                boolean firstPass = true;
                                HctColor answer = null;
                                // Bisects chroma between 0 and the source chroma until the range
                                // is under 0.4. The first pass tries the full source chroma and
                                // uses any match at once; later passes raise lowChroma and keep
                                // the match when one is found, or lower highChroma when none is,
                                // so the answer is the highest chroma tried that hits the target
                                // L*.
                                while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                                    float bestLDiff = 1000.0f;
                                    float highJ = 100.0f;
                                    float lowJ = 0.0f;
                                    float bestDeltaE = 1000.0f;
                                    HctColor best = null;
                                    // Bisects J over 0..100 until the interval is 0.01 wide. Each
                                    // midpoint is turned into ARGB and its L* is worked out from
                                    // luminance: Y is the linearized channels times the second XYZ
                                    // matrix row, scaled down by 100, then L* is Y*903.3 in the
                                    // dark range or 116*cbrt(Y)-16; Y = 1 gives 100 and Y = 0.18
                                    // gives about 49.5.
                                    while (Math.abs(lowJ - highJ) > 0.01f) {
                                        float midJ = (highJ - lowJ) / 2.0f + lowJ;
                                        int argb = HctColor.fromJch(midJ, chroma, hue).toArgb(ColorViewingConditions.DEFAULT);
                                        float red = MathUtils.linearized(Color.red(argb));
                                        float green = MathUtils.linearized(Color.green(argb));
                                        float blue = MathUtils.linearized(Color.blue(argb));
                                        float[] row = MathUtils.XYZ_MATRIX[1];
                                        float redPart = red * row[0];
                                        float redGreenPart = green * row[1] + redPart;
                                        float y = (blue * row[2] + redGreenPart) / 100.0f;
                                        float candidateLStar;
                                        if (y <= 0.008856452f) {
                                            candidateLStar = y * 903.2963f;
                                        } else {
                                            candidateLStar = (float) Math.cbrt(y) * 116.0f - 16.0f;
                                        }
                                        float lDiff = Math.abs(lStar - candidateLStar);
                                        // A candidate within 0.2 of the target L* is compared with
                                        // the color that has its own lightness and chroma at the
                                        // requested hue, using a scaled J*a*b* distance; it is
                                        // kept when that delta E is at most 1, and any midpoint
                                        // kept later replaces an earlier one.
                                        if (lDiff < 0.2f) {
                                            HctColor candidate = HctColor.fromInt(argb);
                                            HctColor reference = HctColor.fromJch(candidate.lightness, candidate.chroma, hue);
                                            float dJ = candidate.jStar - reference.jStar;
                                            float dA = candidate.aStar - reference.aStar;
                                            float dB = candidate.bStar - reference.bStar;
                                            float deltaE = (float) (Math.pow(Math.sqrt(dB * dB + (dA * dA + dJ * dJ)),
                                                    0.63) * 1.41);
                                            if (deltaE <= 1.0f) {
                                                bestDeltaE = deltaE;
                                                bestLDiff = lDiff;
                                                best = candidate;
                                            }
                                        }
                                        if (bestLDiff == 0.0f && bestDeltaE == 0.0f) {
                                            break;
                                        }
                                        // A candidate that is too dark raises the lower J bound;
                                        // otherwise the upper bound drops.
                                        if (candidateLStar < lStar) {
                                            lowJ = midJ;
                                        } else {
                                            highJ = midJ;
                                        }
                                    }
                                    if (firstPass) {
                                        if (best != null) {
                                            color = best.toArgb(conditions);
                                            break adjust;
                                        }
                                        chroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                        firstPass = false;
                                    } else {
                                        if (best == null) {
                                            highChroma = chroma;
                                        } else {
                                            answer = best;
                                            lowChroma = chroma;
                                        }
                                        chroma = (highChroma - lowChroma) / 2.0f + lowChroma;
                                    }
                                }
                                if (answer == null) {
                                    color = MathUtils.getArgbFromLStar(lStar);
                                } else {
                                    color = answer.toArgb(conditions);
                                }
                            } else {
                                color = MathUtils.getArgbFromLStar(lStar);
                            }
                        }
                    }
                    // Keeps the chosen RGB and sets the computed alpha: 0x80FF0000 with alpha 64
                    // becomes 0x40FF0000.
                    color = 0xffffff & color | alpha << 24;
                }
                int newCount = count + 1;
                int length = colors.length;
                int newSize = 8;
                if (newCount > length) {
                    // Growth gives 8 slots while count is at most 4 and doubles count beyond that;
                    // from the initial 20, the 21st item grows both arrays to 40. The state-spec
                    // array below follows the same rule, so the two stay the same length.
                    int[] grownColors = new int[count <= 4 ? 8 : count * 2];
                    System.arraycopy(colors, 0, grownColors, 0, count);
                    colors = grownColors;
                }
                colors[count] = color;
                if (newCount > stateSpecs.length) {
                    Class componentType = stateSpecs.getClass().getComponentType();
                    if (count > 4) {
                        newSize = count * 2;
                    }
                    Object[] grownSpecs = (Object[]) Array.newInstance(componentType, newSize);
                    System.arraycopy(stateSpecs, 0, grownSpecs, 0, count);
                    stateSpecs = grownSpecs;
                }
                stateSpecs[count] = trimStateSet;
                count = newCount;
            }
        }
        // A selector with no items yields a list with empty arrays.
        int[] finalColors = new int[count];
        int[][] finalStateSpecs = new int[count][];
        System.arraycopy(colors, 0, finalColors, 0, count);
        System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, count);
        return new ColorStateList(finalStateSpecs, finalColors);
    }
}
