/*
 * Holds three integer identifiers, assigned once in a static initializer and exposed as public
 * constants.
 */
package app.resources;

// Container for resource identifiers.
public final class ResourceIds {

    public static final int primaryId;
    public static final int secondaryId;
    public static final int tertiaryId;

    static {
        primaryId = 2131296473;
        secondaryId = 2131296692;
        tertiaryId = 2131296780;
    }
}
