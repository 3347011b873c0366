/*
 * Holds four fixed int constants; the class has no other state or behavior.
 */
package app.resources2;

public final class ResourceIds {

    public static final int firstId = 2131755013;
    public static final int secondId = 2131755547;
    public static final int thirdId = 2131755559;
    public static final int fourthId = 2131755560;

}
