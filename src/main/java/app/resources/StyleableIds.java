/*
 * Groups integer constants: small mode and flag values, plus int arrays of identifiers. Each array
 * keeps its entries in a fixed order, and some arrays share entries with others.
 */
package app.resources;

// Container for resource identifiers.
public final class StyleableIds {

    /**
     * The three mode constants take the values 0 to 2, and the two flag constants take 0 and 1.
     */
    public static final int modeNone = 0;
    public static final int modeFirst = 1;
    public static final int modeSecond = 2;
    public static final int flagNone = 0;
    public static final int flagSet = 1;
    public static final int[] attrsGroupA = {16843173, 16843551, 16844359, 2130968618, 2130969101};
    public static final int[] attrsGroupB = {2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014};
    public static final int[] attrsGroupC = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969006, 2130969015, 2130969016, 2130969017, 2130969586};
    public static final int[] attrsGroupD = {16842755, 16842960, 16842961};
    /**
     * Holds the first and third entries of attrsGroupD.
     */
    public static final int[] attrsGroupH = {16842755, 16842961};
    public static final int[] attrsGroupK = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * Its first entry is also the first entry of attrsGroupA.
     */
    public static final int[] attrsGroupL = {16843173, 16844052};
}
