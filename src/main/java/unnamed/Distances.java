package unnamed;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/** Lengths and the Health Connect write permissions of the record types. */
public final class Distances {
    private Distances() {
    }

    public static Length lengthOf(double meters) {
        return new Length(meters);
    }

    /** The permission that lets the app write records of this type. */
    public static String writePermissionOf(KClass<?> recordType) {
        Class<?> type = JvmClassMappingKt.getJavaClass(recordType);
        if (type == Walk.class) {
            return "android.permission.health.WRITE_EXERCISE";
        }
        if (type == Distance.class) {
            return "android.permission.health.WRITE_DISTANCE";
        }
        if (type == Ascent.class) {
            return "android.permission.health.WRITE_ELEVATION_GAINED";
        }
        throw new IllegalArgumentException("Not a Health Connect record type: " + type.getName());
    }
}
