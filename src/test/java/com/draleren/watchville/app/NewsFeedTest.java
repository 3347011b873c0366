/*
 * Robolectric tests of MainActivity's news feed against the local ApiServer. Each test starts from
 * a reset server and a freshly set up activity that already shows its first page. Tests then tap,
 * scroll and press back, and check server requests, views, saved settings and reported events.
 * Helpers read the shown ids from NewsSettings' news cache and cards from ContentDatabase, so
 * assertions compare the screen with stored data. @After calls failWith(0), so a test that made
 * the server fail does not affect the next one.
 */
package com.draleren.watchville.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draleren.watchville.R;

import app.content.Card;
import app.content.ContentDatabase;
import app.content.Scope;
import app.settings.NewsSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import stubs.api.ApiServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private NewsFeedFragment feed;
    private RecyclerView cards;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the class; it is reset per test in openFeed.
        ApiServer.ensureStarted();
    }

    /** App start; the feed's first page arrives after the throttled refresh of onResume. */
    @Before
    public void openFeed() {
        ApiServer.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        feed = (NewsFeedFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        cards = feed.getCardsView().findViewById(R.id.recycler_view);
        // Advancing the main looper's clock fires the delayed refresh. The answer comes back on
        // other threads, so Wait.until polls until a full page is in the adapter and laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Wait.until(() -> cards.getAdapter().getItemCount() == ApiServer.PAGE_SIZE && cards.getChildCount() > 0);
    }

    @After
    public void serveNormally() {
        ApiServer.failWith(0);
    }

    /** The ids of the page the feed shows (showPage keeps it as the news cache). */
    private List<String> shownIds() {
        // Relies on the shown list being exactly the cached page, in the same order as adapter
        // positions.
        return NewsSettings.getNewsCache(main).getIds();
    }

    private Card card(int position) {
        return ContentDatabase.getInstance(main).loadCard(shownIds().get(position));
    }

    private String titleAt(int position) {
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // callers pass on-screen positions.
        View item = cards.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.card_title)).getText().toString();
    }

    /** The CardEventService intents started since the last call, of one event type. */
    private static List<String> reported(String event) {
        List<String> ids = new ArrayList<>();
        Intent intent;
        // Every started-service intent is drained, including ones for other events, which are
        // discarded. A call therefore also clears events of other types that were recorded
        // earlier.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && CardEventService.class.getName().equals(intent.getComponent().getClassName())
                    && event.equals(intent.getStringExtra("watchville:event"))) {
                ids.addAll(Arrays.asList(intent.getStringArrayExtra("watchville:identifiers")));
                // Robolectric only records started services, so the matching intent is handled
                // here; this is what lets the event reach ApiServer.events(), which later waits
                // check.
                Robolectric.buildIntentService(CardEventService.class, intent).create().handleIntent();
            }
        }
        return ids;
    }

    /** The scope tab; adapter position 0 is the leading spacer. */
    private View tab(Scope scope) {
        ViewGroup filters = feed.getView().findViewById(R.id.filter_container);
        RecyclerView tabs = filters.getChildAt(0).findViewById(R.id.recycler_view);
        // Example: the scope with ordinal 0 is at adapter position 1.
        return tabs.findViewHolderForAdapterPosition(scope.ordinal() + 1).itemView;
    }

    /** Clicks the first article-web card of the list. */
    private Card.ArticleWebAction openArticle() {
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (card(i).getAction() instanceof Card.ArticleWebAction) {
                // Scrolling and then idling lays the card out, so its view holder exists for the
                // click.
                cards.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                cards.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The card is loaded again after the click; callers compare the screen with its
                // action's title, URL and share URL.
                return (Card.ArticleWebAction) card(i).getAction();
            }
        }
        throw new AssertionError("no article-web card shown");
    }

    @Test
    public void feedShowsCardsFromServer() {
        // The first load has no cursor or scope parameters, so the exact request line is present.
        assertTrue(ApiServer.requests().contains("GET /v2/cards"));
        assertEquals("post-101", card(0).getId());
        assertEquals(card(0).getTitle(), titleAt(0));
    }

    @Test
    public void scopeTabReloadsWithItsQuery() {
        tab(Scope.POPULAR_TODAY).performClick();
        // The click clears the list at once, before the new scope's answer arrives.
        assertEquals(0, cards.getAdapter().getItemCount());

        Wait.until(() -> cards.getAdapter().getItemCount() > 0);
        assertTrue(ApiServer.requests().stream().anyMatch(r -> r.startsWith("GET /v2/cards?")
                && r.contains("context=popular") && r.contains("period=today")));
        assertEquals(Scope.POPULAR_TODAY, NewsSettings.getNewsScope(main, Scope.RECENT));
        // The loop checks that total views never increase down the list. Starting at
        // Integer.MAX_VALUE lets the first card pass, and the cast requires every shown card to be
        // a post.
        int views = Integer.MAX_VALUE;
        for (String id : shownIds()) {
            Card.PostCard post = (Card.PostCard) ContentDatabase.getInstance(main).loadCard(id);
            assertTrue(post.getTotalViews() <= views);
            views = post.getTotalViews();
        }
    }

    @Test
    public void scrollingNearEndAppendsNextPage() {
        List<String> firstPage = shownIds();
        // Scrolling near the end of the first page asks for the next one.
        cards.scrollBy(0, 200);
        Wait.until(() -> cards.getAdapter().getItemCount() == 2 * ApiServer.PAGE_SIZE);

        // The request's until cursor is the last id of the first page.
        assertTrue(ApiServer.requests().contains("GET /v2/cards?until=" + firstPage.get(firstPage.size() - 1)));
        // The earlier page stays at the head of the longer list, in its old order.
        assertEquals(firstPage, shownIds().subList(0, firstPage.size()));
    }

    @Test
    public void articleOpensInDetailAndBackClosesIt() {
        // This first call drains events from opening the feed, so the later count sees only this
        // click.
        reported("click");
        Card.ArticleWebAction article = openArticle();

        assertEquals(article.getTitle(), main.getTitle().toString());
        View detail = feed.getView().findViewById(R.id.detail_view);
        // One second of looper time lets the detail view finish appearing before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, detail.getVisibility());
        WebView web = feed.getWebView().findViewById(R.id.web_view);
        assertEquals(article.getUrl() + "?wv_source=android", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders().get("X-User-Identifier"));
        assertEquals(1, reported("click").size());
        Wait.until(() -> ApiServer.events().toString().contains("\"click\""));

        // The back press closes the detail instead of finishing the activity, and the title and
        // share item return to the feed state.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, detail.getVisibility());
        assertFalse(main.isFinishing());
        assertNotEquals(article.getTitle(), String.valueOf(main.getTitle()));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void shareStartsChooserWithShareUrl() {
        Card.ArticleWebAction article = openArticle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_share, 0));

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(article.getShareUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void visibleCardsReachServerAsViewEvent() throws Exception {
        // Sets compare the ids without regard to order or repeats.
        Set<String> visible = new HashSet<>(reported("view"));
        assertTrue(visible.contains("post-101"));
        Wait.until(() -> !ApiServer.events().isEmpty());

        // Only the first recorded event is compared, so every visible id must have gone out in
        // that one event.
        JSONObject event = ApiServer.events().get(0);
        assertEquals("view", event.getString("type"));
        Set<String> sent = new HashSet<>();
        for (int i = 0; i < event.getJSONArray("cards").length(); i++) {
            sent.add(event.getJSONArray("cards").getString(i));
        }
        assertEquals(visible, sent);
    }

    @Test
    public void failingServerStopsRefreshAndKeepsCards() {
        String firstTitle = titleAt(0);
        SwipeRefreshLayout refresh = feed.getCardsView().findViewById(R.id.refresh_layout);
        ApiServer.failWith(500);
        // onRefresh is called directly rather than by a swipe. Refreshing is on at once, and the
        // wait is for the failed request to turn it off.
        feed.onRefresh();
        assertTrue(refresh.isRefreshing());

        Wait.until(() -> !refresh.isRefreshing());
        // After the error the old page is still shown, with the same first card.
        assertEquals(ApiServer.PAGE_SIZE, cards.getAdapter().getItemCount());
        assertEquals(firstTitle, titleAt(0));
    }

    @Test
    public void answerForAnEarlierScopeIsDroppedWhenTheScopeChanges() throws Exception {
        // Other work holds AsyncTask's shared executor meanwhile.
        CountDownLatch busy = new CountDownLatch(1);
        // AsyncTask.execute uses the shared serial executor, so any later AsyncTask work waits
        // behind this blocked task until the latch is released.
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            tab(Scope.POPULAR_TODAY).performClick();
            // Polls for up to 500 rounds of 20 ms, about ten seconds, for the today request to
            // reach the server; it does not fail if the request never arrives.
            for (int i = 0; i < 500 && ApiServer.requests().stream().noneMatch(r -> r.contains("period=today")); i++) {
                Thread.sleep(20);
            }
            // From here the week request fails. Once the held-up today answer can run, it must not
            // fill the list for a scope that is no longer selected, so the list stays empty.
            ApiServer.failWith(500);
            tab(Scope.POPULAR_WEEK).performClick();
            SwipeRefreshLayout refresh = feed.getCardsView().findViewById(R.id.refresh_layout);
            Wait.until(() -> ApiServer.requests().stream().anyMatch(r -> r.contains("period=week")) && !refresh.isRefreshing());
            assertEquals(0, cards.getAdapter().getItemCount());
        } finally {
            // The latch is released in finally so the shared executor is never left blocked for
            // later tests.
            busy.countDown();
        }
    }

    @Test
    public void openArticleLoadsAgainWhenTheKilledProcessIsRestored() {
        Card.ArticleWebAction article = openArticle();
        Bundle state = new Bundle();
        // Pausing, stopping and saving state stand for the process being killed; an activity built
        // from that bundle must reopen the same article.
        controller.pause().stop().saveInstanceState(state);

        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(article.getTitle(), restored.getTitle().toString());
        WebView web = restored.findViewById(R.id.web_view);
        assertEquals(article.getUrl() + "?wv_source=android", shadowOf(web).getLastLoadedUrl());
    }
}
