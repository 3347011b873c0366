/*
 * Unit tests of the page types' merge rules and JSON form. CursorPage.merge keeps the newer ids
 * first, drops repeats and takes the outer cursors, and IdPage.merge appends ids and keeps the
 * later page number. Merging with null returns the other page unchanged.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @Test
    public void cursorPageMergeKeepsOrderAndOuterCursors() {
        // Arguments are the ids, the top (since) cursor and the bottom (until) cursor, as the
        // sinceQuery and untilQuery checks show.
        CursorPage newer = new CursorPage(Arrays.asList("a", "b"), "a", "b");
        CursorPage older = new CursorPage(Arrays.asList("b", "c"), "b", null);

        assertSame(newer, CursorPage.merge(newer, null));
        assertSame(older, CursorPage.merge(null, older));
        assertNull(CursorPage.merge(null, null));

        // The shared "b" appears once. since comes from the newer page, and the older page's null
        // until leaves the merge with no bottom cursor.
        CursorPage merged = CursorPage.merge(newer, older);
        assertEquals(Arrays.asList("a", "b", "c"), merged.getIds());
        assertEquals("a", merged.sinceQuery().get("since"));
        assertFalse(merged.hasBottomCursor());

        // an empty page of newer cards keeps the top cursor it was asked with
        CursorPage none = new CursorPage(Collections.<String>emptyList(), null, null);
        assertEquals("a", CursorPage.merge(none, newer).sinceQuery().get("since"));
        // The bottom cursor likewise comes from the older page, here "b".
        assertEquals("b", CursorPage.merge(none, newer).untilQuery().get("until"));
    }

    @Test
    public void cursorPageSurvivesJsonRoundTrip() throws Exception {
        CursorPage page = new CursorPage(new CursorPage(Arrays.asList("x", "y"), "x", "y").toJson());
        assertEquals(Arrays.asList("x", "y"), page.getIds());
        assertEquals("x", page.sinceQuery().get("since"));
        assertEquals("y", page.untilQuery().get("until"));

        // A null bottom cursor is still absent after toJson and parsing back.
        assertFalse(new CursorPage(new CursorPage(Arrays.asList("x"), "x", null).toJson()).hasBottomCursor());
    }

    @Test
    public void idPageMergeAppendsAndKeepsLastPage() {
        IdPage first = new IdPage(Arrays.asList("a", "b"), 1);
        IdPage second = new IdPage(Arrays.asList("b", "c"), 2);

        assertSame(first, IdPage.merge(first, null));
        assertSame(second, IdPage.merge(null, second));

        // Example: ids a,b plus b,c give a,b,c, and the page number 2 comes from the second page.
        IdPage merged = IdPage.merge(first, second);
        assertEquals(Arrays.asList("a", "b", "c"), merged.getIds());
        assertEquals(2, merged.getLastPage());
    }
}
