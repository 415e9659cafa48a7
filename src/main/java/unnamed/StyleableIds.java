/*
 * Fixed tables of integer resource ids, one public array per name, held in an abstract class that
 * is never instantiated. Every non-empty array lists its ids in ascending order, and any id added
 * should keep that order. Only the array references are final, so the elements can still be
 * assigned.
 */
package unnamed;

public abstract class StyleableIds {
    /**
     * Nine of these arrays are empty, so reading attributes with one of them returns no values.
     */
    public static final int[] ACTION_BAR = new int[0];
    public static final int[] ACTION_BAR_LAYOUT = {16842931};
    public static final int[] ACTION_MENU_ITEM_VIEW = {16843071};
    public static final int[] ACTION_MODE = {2130903091, 2130903092, 2130903119, 2130903188, 2130903288, 2130903325};
    public static final int[] ALERT_DIALOG = new int[0];
    public static final int[] APP_COMPAT_IMAGE_VIEW = {16843033, 2130903280, 2130903314, 2130903315};
    public static final int[] APP_COMPAT_SEEK_BAR = {16843074, 2130903311, 2130903312, 2130903313};
    public static final int[] APP_COMPAT_TEXT_HELPER = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] APP_COMPAT_TEXT_VIEW = new int[0];
    public static final int[] APP_COMPAT_THEME = new int[0];
    public static final int[] BUTTON_BAR_LAYOUT = {2130903080};
    public static final int[] CHECKED_TEXT_VIEW = {16843016, 2130903112, 2130903113, 2130903114};
    public static final int[] COMPOUND_BUTTON = {16843015, 2130903103, 2130903110, 2130903111};
    public static final int[] LINEAR_LAYOUT_COMPAT = new int[0];
    public static final int[] LIST_POPUP_WINDOW = {16843436, 16843437};
    public static final int[] MENU_GROUP = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] MENU_ITEM = new int[0];
    public static final int[] MENU_VIEW = new int[0];
    /**
     * The same id can appear in more than one array, as here and in SPINNER; each array is
     * separate, and changing one does not change the others.
     */
    public static final int[] POPUP_WINDOW = {16843126, 16843465, 2130903240};
    public static final int[] RECYCLE_LIST_VIEW = {2130903241, 2130903244};
    public static final int[] SPINNER = {16842930, 16843126, 16843131, 16843362, 2130903249};
    public static final int[] SWITCH_COMPAT = new int[0];
    public static final int[] TOOLBAR = new int[0];
    public static final int[] VIEW = {16842752, 16842970, 2130903242, 2130903243, 2130903306};
    public static final int[] VIEW_BACKGROUND_HELPER = {16842964, 2130903094, 2130903095};
    public static final int[] VIEW_STUB_COMPAT = {16842960, 16842994, 16842995};
}
