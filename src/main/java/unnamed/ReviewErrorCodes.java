package unnamed;

import java.util.HashMap;

/** Review error codes by number: their names, and their anchors in the ReviewErrorCode reference page. */
public final class ReviewErrorCodes {
    public static final HashMap<Integer, String> names = new HashMap<>();
    public static final HashMap<Integer, String> anchors = new HashMap<>();

    static {
        // -1: the Play Store is not installed, or not the official version.
        names.put(-1, "PLAY_STORE_NOT_FOUND");
        anchors.put(-1, "PLAY_STORE_NOT_FOUND");
    }

    private ReviewErrorCodes() {
    }
}
