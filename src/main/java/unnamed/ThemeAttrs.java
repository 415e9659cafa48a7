/*
 * Four fixed integer arrays. Some values repeat across arrays, and fontFallbackAttrs reuses three
 * values from the two font arrays.
 */
package unnamed;

public abstract class ThemeAttrs {
    public static final int[] colorStateListItemAttrs = {16843173, 16843551, 16844359, 2130903081, 2130903204};
    public static final int[] fontFamilyAttrs = {2130903175, 2130903176, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182};
    public static final int[] fontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903173, 2130903183, 2130903184, 2130903185, 2130903334};
    public static final int[] fontFallbackAttrs = {2130903181, 2130903182, 2130903184};
}
