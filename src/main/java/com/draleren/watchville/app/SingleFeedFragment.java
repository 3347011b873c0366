/*
 * Lists cards for one feed id using numbered search pages held in cachedPage. setFeedId records
 * the id, sets the title and loads page one once the API client exists; later pages are requested
 * from the last page number plus one and merged onto the cache.
 */
package com.draleren.watchville.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.draleren.watchville.R;

import app.api.IdPage;
import app.api.WatchvilleApiClient;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import navigation.Navigator;

public class SingleFeedFragment extends ArticleListFragment {

    private WatchvilleApiClient feedApi;
    private String feedId; private Toolbar toolbar;
    private IdPage cachedPage;

    /**
     * Page number comes from the cache: none gives 1, a cached last page of 3 gives 4. The reply
     * is merged after cachedPage as it stands when the reply arrives.
     */
    private void loadNextPage() {
        int nextPage = 1;

        if (cachedPage != null) {
            nextPage = cachedPage.getLastPage() + 1;
        }

        setRefreshing(true);
        feedApi.searchCards(feedId, nextPage, new WatchvilleApiClient.SearchCallback() {
            @Override
            public void onSearchResults(Response response, IdPage nextPage) {
                setRefreshing(false);
                showPage(IdPage.merge(cachedPage, nextPage));
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                setRefreshing(false);
            }
        });
    }

    private void loadFirstPage() {
        setRefreshing(true);
        feedApi.searchFirstPage(feedId, new WatchvilleApiClient.SearchCallback() {
            @Override
            public void onSearchResults(Response response, IdPage nextPage) {
                setRefreshing(false);
                showPage(nextPage);
            }

            @Override
            public void onFailure(Request request, IOException exception) {
                setRefreshing(false);
            }
        });
    }

    private void showPage(IdPage page) {
        cachedPage = page;

        if (cachedPage != null) {
            setCards(cachedPage.getIds());
        } else {
            setCards(null);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedApi = WatchvilleApiClient.getInstance(getActivity());
    }

    @Override protected String getSourceName() {
        return feedId;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        AppCompatActivity activity = getAppCompatActivity();

        this.toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        activity.setSupportActionBar(toolbar);

        super.onViewCreated(view, savedInstanceState);

        // Loads only on a fresh creation; when state is being restored no load starts here.
        if (savedInstanceState == null) {
            loadFirstPage();
        }
    }

    @Override protected void onSearchSelected() {
        Navigator.showFeedSearch(getFragmentManager(), feedId);
    }

    /**
     * Empty ids and the current id are ignored. The title is set only while attached, and the load
     * runs only once onCreate has created feedApi; an id set before that is loaded by
     * onViewCreated.
     */
    public void setFeedId(String feedId) {
        if (!TextUtils.isEmpty(feedId) && !feedId.equals(this.feedId)) {
            this.feedId = feedId;

            if (getActivity() != null) {
                setTitle(feedId);
            }

            if (feedApi != null) {
                loadFirstPage();
            }
        }
    }

    /**
     * Restarts from page one; the reply replaces the cache instead of merging.
     */
    @Override public void onRefresh() {
        loadFirstPage();
    }

    @Override public void onLoadMore() {
        loadNextPage();
    }

}
