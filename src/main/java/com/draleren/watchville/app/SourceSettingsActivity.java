/*
 * Lists every feed stored in the local ContentDatabase with an on/off switch, read once when the
 * activity is created. Toggling a switch records the choice in RemoteSettings, sends a
 * subscription update to the API, and posts a SourcesChangedEvent on MainThreadBus. A failed
 * request restores the previous value locally and on the switch. Each row's holder remembers the
 * feed it is bound to, so the toggle applies to the right feed.
 */
package com.draleren.watchville.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;

import app.api.JsonResponseCallback;
import app.api.WatchvilleApiClient;
import app.cards.SeparatorDecoration;
import app.cards.SwitchCellViewHolder;
import app.content.ContentDatabase;
import app.content.Feed;
import app.settings.RemoteSettings;
import app.util.FacebookLogger;
import app.util.MainThreadBus;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class SourceSettingsActivity extends BaseActivity {

    /**
     * Set in onCreate before the adapter exists, so SourceViewHolder.bind can read feed states
     * from it.
     */
    private RemoteSettings prefs;
    private SourceAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SourceSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.prefs = RemoteSettings.getInstance(this);

        setContentView(R.layout.activity_source_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        setSupportActionBar(toolbar);
        setTitle(R.string.sources);

        ContentDatabase database = ContentDatabase.getInstance(this);
        // The feed list is loaded once. Feeds added later appear only when the activity is created
        // again.
        this.adapter = new SourceAdapter(database.loadFeeds());

        RecyclerView recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SeparatorDecoration(this));
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookLogger.logScreenView(this, "Subscription Settings");
    }

    private class SourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Feed> sources;

        public SourceAdapter(List<Feed> sources) {
            this.sources = sources;
        }

        @Override
        public int getItemCount() {
            return this.sources.size();
        }

        @Override
        public int getItemViewType(int position) {
            // One view type, because every row is a SourceViewHolder; this is what makes the cast
            // in onBindViewHolder hold.
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SourceViewHolder viewHolder = (SourceViewHolder) holder;
            Feed source = this.sources.get(position);
            viewHolder.bind(source);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new SourceViewHolder(layoutInflater, parent);
        }
    }

    private class SourceViewHolder extends SwitchCellViewHolder
            implements CompoundButton.OnCheckedChangeListener {

        /**
         * The feed this recycled row currently shows. It is null until the first bind, and
         * onCheckedChanged ignores toggles while it is null.
         */
        private Feed source;

        public SourceViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater, parent);
        }

        public void bind(Feed source) {
            this.source = source;
            setTitleText(source.getTitle());
            // The initial state comes from RemoteSettings, not from the Feed object, so the row
            // reflects the last local choice.
            setChecked(prefs.isFeedEnabled(this.source));
            setCheckedListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (this.source != null) {
                // The row may show another feed by the time the reply comes
                final Feed source = this.source;
                // Save local exclusion
                prefs.setFeedEnabled(this.source, isChecked);

                // Make api request, and if it fails, revert exclusion
                WatchvilleApiClient apiClient = WatchvilleApiClient.getInstance(getApplicationContext());
                // The request uses the feed bound at toggle time. The failure callback uses the
                // captured copy, so a revert touches that feed even if the row has since been
                // rebound.
                apiClient.setFeedSubscribed(this.source, isChecked, new JsonResponseCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        prefs.setFeedEnabled(source, !isChecked);
                        setChecked(!isChecked);
                    }
                });

                // Posted as soon as the request is sent, without waiting for the reply, so
                // listeners hear about the change immediately. A later failure and revert sends no
                // second event.
                MainThreadBus.getInstance().post(new SourcesChangedEvent());
            }
        }
    }

    /**
     * A marker event with no fields, so receivers have to re-read feed states themselves.
     */
    public static class SourcesChangedEvent {
    }
}
