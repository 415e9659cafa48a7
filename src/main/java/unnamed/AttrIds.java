/*
 * Holds two constant int arrays, one of two values and one of seven, as public static fields read
 * by index.
 */
package unnamed;

public abstract class AttrIds {

    public static final int[] attrIdsPrimary = {
            2130903203,
            2130903282,
    };

    public static final int[] attrIdsSecondary = {
            16842931,
            2130903207,
            2130903208,
            2130903209,
            2130903210,
            2130903211,
            2130903212,
    };
}
