/*
 * Holds three constant int arrays of attribute ids. They are read through the class name, since
 * the class is abstract and declares no instance members.
 */
package styleattrs;

/**
 * Attribute id arrays, each grouping the ids of one set of style attributes.
 */
public abstract class StyleAttrIds {
    /**
     * In each of the three arrays, the entries are in ascending numeric order.
     */
    public static final int fontAttrs[] = {
        16843173,
        16843551,
        16844359,
        2130968619,
        2130968828
    };
    /**
     * Eight consecutive ids, each one greater than the one before.
     */
    public static final int gradientAttrs[] = {
        2130968793,
        2130968794,
        2130968795,
        2130968796,
        2130968797,
        2130968798,
        2130968799,
        2130968800
    };
    public static final int shapeAttrs[] = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130968791,
        2130968801,
        2130968802,
        2130968803,
        2130969112
    };
}
