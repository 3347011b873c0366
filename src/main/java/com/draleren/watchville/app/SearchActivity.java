/*
 * Shows search results by hosting a single SingleFeedFragment in the activity's root content view.
 * The query from an ACTION_SEARCH intent is passed to it as the feed id. startSearch builds that
 * intent, and onNewIntent feeds later searches into the same fragment.
 */
package com.draleren.watchville.app;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SearchActivity extends BaseActivity {

    private SingleFeedFragment searchFragment;

    /**
     * Puts the query under SearchManager.QUERY with the ACTION_SEARCH action, which is what
     * handleSearchIntent checks for.
     */
    public static void startSearch(Context context, String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        this.searchFragment = (SingleFeedFragment) fragmentManager
                .findFragmentById(android.R.id.content);
        // After recreation the manager has already restored the fragment. Only a fresh launch adds
        // one, so the fragment is never stacked twice.
        if (this.searchFragment == null) {
            this.searchFragment = new SingleFeedFragment();
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            transaction.replace(android.R.id.content, this.searchFragment);
            transaction.commit();
        }

        handleSearchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest search rather than
        // the launch one.
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleSearchIntent(Intent intent) {
        // Any other action leaves the fragment's current feed as it is.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            this.searchFragment.setFeedId(query);
        }
    }
}
