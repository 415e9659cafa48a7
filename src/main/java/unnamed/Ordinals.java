package unnamed;

/** Switch index of a TileResult kind. */
public final class Ordinals {
    public static int of(int kind) {
        return kind - 1;
    }
}
