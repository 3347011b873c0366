/*
 * Shows the main card feed for one source and one scope, keeping the current page in a field and
 * in NewsSettings. Full reloads, loads of older cards and loads of newer cards all build a path
 * from the source and query parameters from the scope, cancel any request in flight, and hand the
 * reply to showPage. The source spinner and the scope tabs persist the choice and reload from
 * scratch. Bus events reload the feed or refresh the source list, and on phone layouts the toolbar
 * swaps menu and back icons as the detail pane opens and closes.
 */
package com.draleren.watchville.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.draleren.watchville.R;

import app.api.CursorPage;
import app.api.WatchvilleApiClient;

import app.cards.ScrollingTabView;
import app.cards.SourceSpinner;

import app.content.Scope;

import app.settings.NewsSettings;

import app.util.FacebookLogger;
import app.util.MainThreadBus;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;

import helpers.DelayedTask;

import navigation.Navigator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NewsFeedFragment extends ArticleListFragment {

    private SourceSpinner sourceSelector;
    private Scope filter;
    private String source;
    private WatchvilleApiClient feedApi;
    /**
     * Page now on screen, whose cursors decide what older and newer loads ask for; null before
     * anything is shown and after a cleared reload.
     */
    private CursorPage cachedPage;
    /**
     * Latest load's call, kept so the next load or onPause can cancel it.
     */
    private Call pendingRequest;
    private Toolbar toolbar;

    private void cancelRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Maps a scope to query parameters, e.g. POPULAR_WEEK gives context=popular and period=week,
     * VIDEOS gives only context=video, and RECENT or any other unlisted scope gives an empty map.
     */
    private Map<String, String> buildQueryParams(Scope scope) {
        Map<String, String> queryParams = new HashMap<>();
        switch (scope) {
            case POPULAR_TODAY:
                queryParams.put("context", "popular");
                queryParams.put("period", "today");
                break;
            case POPULAR_WEEK:
                queryParams.put("context", "popular");
                queryParams.put("period", "week");
                break;
            case POPULAR_MONTH:
                queryParams.put("context", "popular");
                queryParams.put("period", "month");
                break;
            case VIDEOS:
                queryParams.put("context", "video");
                break;
        }
        return queryParams;
    }

    /**
     * The all-sources sentinel uses the general cards path; any other source, e.g. abc, becomes
     * /v2/feeds/abc/cards.
     */
    private String sourcePath(String source) {
        return !"watchville:all_sources".equals(source)
                ? String.format("/v2/feeds/%s/cards", source)
                : "/v2/cards";
    }

    /**
     * Persists the scope before reloading so the next onCreate restores it; the reload clears the
     * list first. setSource follows the same order for the source.
     */
    private void setFilter(Scope scope) {
        this.filter = scope;
        NewsSettings.setNewsScope(getActivity(), scope);
        loadFeed(true);
    }

    private void setSource(String source) {
        this.source = source;
        NewsSettings.setNewsSource(getActivity(), source);
        loadFeed(true);
    }

    /**
     * Loads older cards. The pending request is cancelled even when the method then returns early
     * because the cached page has no bottom cursor; with no cached page it asks for the first page
     * without a cursor.
     */
    private void loadNextPage() {
        cancelRequest();

        String path = sourcePath(source);
        Map<String, String> queryParams = new HashMap<>();

        if (cachedPage != null) {
            if (!cachedPage.hasBottomCursor()) {
                return;
            }
            queryParams.putAll(cachedPage.untilQuery());
        }

        // Scope parameters go in after the cursor ones, so on a shared key the scope value wins.
        queryParams.putAll(buildQueryParams(filter));

        setRefreshing(true);
        this.pendingRequest = feedApi.getCards(path, queryParams, new WatchvilleApiClient.CursorPageCallback() {
            @Override
            public void onPageResults(Response response, CursorPage nextPage) {
                setRefreshing(false);
                // cachedPage is read when the reply arrives and passed first to merge, with the
                // new page second; loadPreviousPage uses the opposite order.
                showPage(CursorPage.merge(cachedPage, nextPage));
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                setRefreshing(false);
            }
        });
    }

    /**
     * Mirror of loadNextPage for newer cards, using the top cursor and the since query.
     */
    private void loadPreviousPage() {
        cancelRequest();

        String path = sourcePath(this.source);
        Map<String, String> queryParams = new HashMap<>();

        if (this.cachedPage != null) {
            if (!this.cachedPage.hasTopCursor()) {
                return;
            }
            queryParams.putAll(cachedPage.sinceQuery());
        }

        queryParams.putAll(buildQueryParams(filter));

        setRefreshing(true);
        pendingRequest = feedApi.getCards(path, queryParams, new WatchvilleApiClient.CursorPageCallback() {
            @Override
            public void onPageResults(Response response, CursorPage nextPage) {
                setRefreshing(false);
                showPage(CursorPage.merge(nextPage, cachedPage));
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                setRefreshing(false);
            }
        });
    }

    /**
     * Reloads the first page with no cursor, and the reply replaces cachedPage instead of merging.
     * With clearList the list empties at once; otherwise old cards stay until the reply arrives.
     */
    private void loadFeed(boolean clearList) {
        setRefreshing(true);

        if (clearList) {
            showPage(null);
        }

        cancelRequest();

        String path = sourcePath(this.source);
        Map<String, String> queryParams = buildQueryParams(this.filter);

        pendingRequest = feedApi.getCards(path, queryParams, new WatchvilleApiClient.CursorPageCallback() {
            @Override
            public void onPageResults(Response response, CursorPage nextPage) {
                setRefreshing(false);
                showPage(nextPage);
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                setRefreshing(false);
            }
        });
    }

    /**
     * Only place cachedPage changes; null empties the list. A non-null page is also persisted, but
     * only while attached, since saving needs the activity.
     */
    private void showPage(CursorPage page) {
        this.cachedPage = page;

        if (page != null) {
            setCards(page.getIds());

            if (getActivity() != null) {
                NewsSettings.setNewsCache(getActivity(), page);
            }
        } else {
            setCards(null);
        }
    }

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);

        FragmentActivity activity = getActivity();
        feedApi = WatchvilleApiClient.getInstance(activity);
        filter = NewsSettings.getNewsScope(activity, Scope.RECENT);
        source = NewsSettings.getNewsSource(activity, "watchville:all_sources");

        // Paired with the unregister in onDestroy, so a source change made on the settings
        // screens, while this fragment is paused, still reaches it.
        MainThreadBus.getInstance().register(this);
    }

    @Override public void onDestroy() {
        MainThreadBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override public void onResume() {
        super.onResume();

        WatchvilleApiClient.getInstance(getContext()).fetchUser(null);
        WatchvilleApiClient.getInstance(getContext()).fetchFeeds(null);

        FacebookLogger.logScreenView(getContext(), "News Feed");

        // On each resume newer cards are requested through DelayedTask under the refreshNewsFeed
        // key and merged ahead of the page restored in onViewCreated.
        DelayedTask.throttle("refreshNewsFeed", 300f, new Runnable() { public void run() { loadPreviousPage(); } });

    }

    @Override public void onPause() {
        // Cancelling here leaves no load running while the fragment is paused.
        cancelRequest();
        super.onPause();
    }

    @Override protected String getSourceName() {
        return null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity activity = getAppCompatActivity();

        this.toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        activity.setSupportActionBar(toolbar);

        // The spinner starts on the source read in onCreate; a new pick calls setSource, which
        // persists it and reloads with a cleared list.
        this.sourceSelector = new SourceSpinner(activity);
        this.sourceSelector.setSelectedSource(source);
        this.sourceSelector.setOnArticleSourceSelectedListener(new SourceSpinner.SourceSelectedListener() {
            public void onSourceSelected(String source) {
                setSource(source);
            }
        });

        toolbar.addView(sourceSelector);

        ViewGroup filterContainer = view.findViewById(R.id.filter_container);

        FilterView typeFilter = new FilterView(activity);
        typeFilter.selectFilter(filter);

        filterContainer.addView(typeFilter, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        super.onViewCreated(view, savedInstanceState);

        // Shows the persisted page at once, so the list is filled before any network reply.
        showPage(NewsSettings.getNewsCache(getActivity()));
    }

    @Subscribe public void onFeedsUpdated(WatchvilleApiClient.FeedsUpdatedEvent updated) {
        sourceSelector.refreshSources();
    }

    /**
     * Reloads without clearing, so current cards stay visible until the new page arrives.
     */
    @Subscribe public void onFeedPreferenceChanged(SourceSettingsActivity.SourcesChangedEvent changed) {
        loadFeed(false);
    }

    /**
     * Only phone layouts change the toolbar. The spinner is re-added only when it has no parent,
     * since adding a view that already has a parent throws.
     */
    @Override protected void onDetailHidden(boolean animation) {
        super.onDetailHidden(animation);

        if (toolbar != null && !isTabletLayout()) {
            if (sourceSelector.getParent() == null) {
                toolbar.addView(sourceSelector);
            }

            toolbar.setNavigationIcon(R.drawable.ic_hamburger);
        }
    }

    /**
     * On phone layouts an open detail hides the source spinner and shows a back icon;
     * onDetailHidden reverses this.
     */
    @Override protected void onDetailShown(boolean animation) {
        super.onDetailShown(animation);

        if (toolbar != null && !isTabletLayout()) {
            toolbar.removeView(sourceSelector);
            toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        }
    }

    @Override public void onRefresh() {
        loadFeed(false);
    }

    @Override public void onLoadMore() {
        loadNextPage();
    }

    @Override protected void onSearchSelected() {
        Navigator.showSearch(getFragmentManager());
    }

    /**
     * One tab per Scope value; a position becomes a Scope through fromIndex and a Scope becomes a
     * position through ordinal, so tab order follows the enum order.
     */
    private class FilterView extends ScrollingTabView {

        public FilterView(Context context) {
            super(context);

            setAdapter(new TabAdapter() {
                public CharSequence getTabTitle(int position) {
                    return Scope.getLabelAt(context, position);
                }

                public int getTabCount() {
                    return Scope.values().length;
                }
            });

            setListener(new TabListener() {
                public void onTabSelected(int newPosition) {
                    setFilter(Scope.fromIndex(newPosition));
                }
            });
        }

        public void selectFilter(Scope scope) {
            setSelectedTab(scope.ordinal());
        }

    }

}
