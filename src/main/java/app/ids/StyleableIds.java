/*
 * Groups integer attribute identifier arrays and a few small state and flag constants as static
 * data with no behavior; every array lists its values in ascending order.
 */
package app.ids;

public abstract class StyleableIds {
    public static final int[] basicAttrs = {
            16843173,
            16843551,
            16844359,
            2130968622,
            2130969201
    };
    /**
     * Seven consecutive values, each one greater than the entry before it.
     */
    public static final int[] extraAttrs = {
            2130969094,
            2130969095,
            2130969096,
            2130969097,
            2130969098,
            2130969099,
            2130969100
    };
    public static final int[] frameAttrs = {
            16842755,
            16842960,
            16842961
    };
    /**
     * Keeps the first and last entries of frameAttrs and leaves out its middle one.
     */
    public static final int[] frameShortAttrs = {
            16842755,
            16842961
    };
    /**
     * The first entry is the same value as the first entry of basicAttrs.
     */
    public static final int[] imageAttrs = {
            16843173,
            16844052
    };
    public static final int[] layoutAttrs = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130969091,
            2130969101,
            2130969102,
            2130969103,
            2130969813
    };
    /**
     * STATE constants count from 0 to 2 and FLAG constants from 0 to 1, and both use 0 for the
     * none case.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int FLAG_NONE = 0;
    public static final int FLAG_ONE = 1;

    public static final int[] textAttrs = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
}
