/*
 * Robolectric tests of searching. A query typed into MainActivity's search dialog starts
 * SearchActivity, whose list is filled from the local ApiServer. openResults builds the results
 * screen from the intent the feed actually started, so each test goes through the real dialog and
 * Navigator. The tests cover matching cards, a second page, an empty query and a query with no
 * matches.
 */
package com.draleren.watchville.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.api.ApiServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void startServer() {
        ApiServer.ensureStarted();
    }

    /** Taps the search item of the screen's toolbar menu; returns the query dialog. */
    private static AlertDialog openSearchDialog(FragmentActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Fails unless the menu handled the search item. Idling then lets the dialog fragment be
        // added under "search_dialog" before it is looked up.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_search, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog is non-null only once the fragment has created its dialog, which is why the
        // looper is idled first.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("search_dialog")).getDialog();
    }

    /** Search menu of the news feed, query typed into the dialog, Search pressed. */
    private static Intent searchFromFeed(String query) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = openSearchDialog(main);
        ((EditText) dialog.findViewById(R.id.search_query)).setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which emptyQueryStartsNothing relies on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static SearchActivity openResults(String query) {
        Intent intent = searchFromFeed(query);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent keeps the query extras that SearchActivity
        // reads.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static RecyclerView recycler(SearchActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static List<String> shownTitles(RecyclerView view) {
        List<String> titles = new ArrayList<>();
        // Iterates attached child views, so only laid-out cards are collected, not every adapter
        // item.
        for (int i = 0; i < view.getChildCount(); i++) {
            View card = view.getChildAt(i);
            titles.add(((TextView) card.findViewById(R.id.card_title)).getText() + " "
                    + ((TextView) card.findViewById(R.id.card_text)).getText());
        }
        return titles;
    }

    @Test
    public void queryFromFeedShowsMatchingCards() {
        SearchActivity activity = openResults("Chronograph");
        RecyclerView view = recycler(activity);
        Wait.until(() -> view.getChildCount() > 0);

        // The query becomes the results screen's title.
        assertEquals("Chronograph", activity.getTitle().toString());
        // Five cards of the stand-in's data mention chronographs, some in lower case.
        assertEquals(5, view.getAdapter().getItemCount());
        for (String shown : shownTitles(view)) {
            // Lower-casing with Locale.US keeps the match independent of the device locale; the
            // shown text is the title and body joined.
            assertTrue(shown, shown.toLowerCase(Locale.US).contains("chronograph"));
        }

        // Searching again from the results starts with the current query in the field.
        EditText field = openSearchDialog(activity).findViewById(R.id.search_query);
        assertEquals("Chronograph", field.getText().toString());
    }

    @Test
    public void scrollingLoadsSecondPage() {
        RecyclerView view = recycler(openResults("with"));
        // 11 cards of the stand-in's data match: 10 on page 1, 1 on page 2.
        Wait.until(() -> view.getAdapter().getItemCount() == 10);

        // Scrolling down near the end of the ten cards asks for page 2, which adds the eleventh.
        view.scrollBy(0, 500);
        Wait.until(() -> view.getAdapter().getItemCount() == 11);
    }

    @Test
    public void emptyQueryStartsNothing() {
        // searchFromFeed returns null because Navigator starts nothing for an empty query.
        assertNull(searchFromFeed(""));
    }

    @Test
    public void queryWithoutMatchesShowsEmptyRow() {
        RecyclerView view = recycler(openResults("no-such-words-anywhere"));
        Wait.until(() -> view.getAdapter().getItemCount() == 1);

        // The only row has view type 3 and is the single laid-out child.
        assertEquals(3, view.getAdapter().getItemViewType(0));
        assertEquals(1, view.getChildCount());
    }
}
