package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;

/**
 * Writes the field headers of a parcelled object, and is the platform part of typeface loading
 * (library fragments the app never reaches: not implemented).
 */
public abstract class PlatformHelper {

    /** The typeface of the fonts a provider returned (TypefaceCompat's platform part). */
    public abstract Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style);

    public static int beginObjectHeader(Parcel parcel, int id) {
        throw new UnsupportedOperationException();
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        throw new UnsupportedOperationException();
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        throw new UnsupportedOperationException();
    }
}
