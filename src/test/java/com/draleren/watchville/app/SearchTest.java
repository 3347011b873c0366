package com.draleren.watchville.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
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

    /** Search menu of the news feed, query typed into the dialog, Search pressed. */
    private static Intent searchFromFeed(String query) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_search, 0));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("search_dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.search_query)).setText(query);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static SearchActivity openResults(String query) {
        Intent intent = searchFromFeed(query);
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static RecyclerView recycler(SearchActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static List<String> shownTitles(RecyclerView view) {
        List<String> titles = new ArrayList<>();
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

        assertEquals("Chronograph", activity.getTitle().toString());
        // Five cards of the stand-in's data mention chronographs, some in lower case.
        assertEquals(5, view.getAdapter().getItemCount());
        for (String shown : shownTitles(view)) {
            assertTrue(shown, shown.toLowerCase(Locale.US).contains("chronograph"));
        }
    }

    @Test
    public void scrollingLoadsSecondPage() {
        int before = ApiServer.requests().size();
        RecyclerView view = recycler(openResults("watch"));
        // 13 cards match: 10 on page 1, 3 on page 2.
        Wait.until(() -> view.getAdapter().getItemCount() == 10);

        System.out.println("DBG h=" + view.getHeight() + " children=" + view.getChildCount() + " can=" + view.canScrollVertically(1) + " lm=" + view.getLayoutManager());
        for (int i = 0; i < view.getChildCount(); i++) System.out.println("DBG child " + view.getChildAt(i).getTop() + " " + view.getChildAt(i).getHeight());
        view.scrollBy(0, 500);
        System.out.println("DBG after children=" + view.getChildCount() + " off=" + view.computeVerticalScrollOffset());
        Wait.until(() -> view.getAdapter().getItemCount() == 13);
        List<String> pages = new ArrayList<>();
        for (String request : ApiServer.requests().subList(before, ApiServer.requests().size())) {
            if (request.startsWith("GET /v2/search")) {
                pages.add(request.replaceAll(".*page=(\\d+).*", "$1"));
            }
        }
        assertEquals(Arrays.asList("1", "2"), pages);
    }

    @Test
    public void emptyQueryStartsNothing() {
        assertNull(searchFromFeed(""));
    }

    @Test
    public void queryWithoutMatchesShowsEmptyRow() {
        RecyclerView view = recycler(openResults("no-such-words-anywhere"));
        Wait.until(() -> view.getAdapter().getItemCount() == 1);

        assertEquals(3, view.getAdapter().getItemViewType(0));
        assertNotNull(view.findViewHolderForAdapterPosition(0));
    }
}
