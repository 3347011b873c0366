/*
 * Settings screen for new-story notifications. Section 0 holds one master switch and section 1
 * holds one switch per feed, with the feeds loaded once from ContentDatabase. Each toggle updates
 * RemoteSettings at once and then sends the change to the API. On failure, the request callback
 * reverts both the stored setting and the switch. The master switch enables or disables the feed
 * switches, so changing or reverting it rebinds section 1.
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

import app.api.JsonResponseCallback;
import app.api.WatchvilleApiClient;
import app.cards.SectionedAdapter;
import app.cards.SeparatorDecoration;
import app.cards.SwitchCellViewHolder;
import app.content.ContentDatabase;
import app.content.Feed;
import app.settings.RemoteSettings;
import app.util.FacebookLogger;

import com.draleren.watchville.R;

import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

public class StoryNotificationsActivity extends BaseActivity {

    private SourceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_settings);

        // The toolbar becomes the action bar with a back icon, and its home item finishes the
        // activity in onOptionsItemSelected.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setSupportActionBar(toolbar);

        setTitle(R.string.new_story_notifications);

        ContentDatabase contentDb = ContentDatabase.getInstance(this);
        // The feed list is read once at creation and is not reloaded on resume.
        adapter = new SourceAdapter(contentDb.loadFeeds());
        RecyclerView listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new SeparatorDecoration(this));
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookLogger.logScreenView(this, "Notifications Settings");
    }

    /**
     * Adapter mapping the two sections to switch rows, with the feeds as its data.
     */
    class SourceAdapter extends SectionedAdapter {

        private List<Feed> sources;

        public SourceAdapter(List<Feed> sources) {
            this.sources = sources;
        }

        @Override
        protected int computeSectionCount() {
            return 2;
        }

        @Override
        protected int getItemCountInSection(int section) {
            // Example: with 5 feeds, section 0 has 1 row and section 1 has 5, giving 6 rows in
            // all.
            return section == 0 ? 1 : sources.size();
        }

        @Override
        protected int getItemViewTypeForItem(int section, int position) {
            // A single view type, so every row uses a SwitchCellViewHolder.
            return 0;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return new SwitchCellViewHolder(inflater, parent);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, int section, int position) {
            Context context = StoryNotificationsActivity.this;
            SwitchCellViewHolder holder = (SwitchCellViewHolder) itemViewHolder;
            if (section == 0) {
                bindAllItem(context, holder);
            } else if (section == 1) {
                bindSourceItem(context, holder, position);
            }
        }

        private void bindAllItem(Context context, final SwitchCellViewHolder holder) {
            final RemoteSettings settings = RemoteSettings.getInstance(context);
            final WatchvilleApiClient api = WatchvilleApiClient.getInstance(context);
            holder.setSwitchEnabled(true);
            holder.setTitleText(R.string.new_story_notifications);
            holder.setChecked(settings.isNewStoryNotifications());
            holder.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton button, final boolean checked) {
                    // The setting is changed and feed rows rebound before the request completes.
                    // Only failure is handled, and it restores the previous value in settings, the
                    // switch and the feed rows.
                    settings.setNewStoryNotifications(checked);
                    refreshSourceItems();

                    api.setNewStoryNotifications(checked, new JsonResponseCallback() {
                        @Override
                        public void onFailure(Request request, IOException exception) {
                            settings.setNewStoryNotifications(!checked);
                            holder.setChecked(!checked);
                            refreshSourceItems();
                        }
                    });
                }
            });
        }

        private void bindSourceItem(Context context, final SwitchCellViewHolder holder, int position) {
            Feed source = sources.get(position);
            final RemoteSettings settings = RemoteSettings.getInstance(context);
            WatchvilleApiClient api = WatchvilleApiClient.getInstance(context);
            holder.setTitleText(source.getTitle());
            // A feed switch is usable only while the master setting is on. Its checked state comes
            // from that feed's own setting.
            holder.setSwitchEnabled(settings.isNewStoryNotifications());
            holder.setChecked(settings.isNotificationEnabled(source));
            // Each bind attaches a fresh listener tied to this row's feed and holder.
            holder.setCheckedListener(new SourceToggleListener(settings, source, api, holder));
        }

        private void refreshSourceItems() {
            // Rebinds every feed row so that its enabled state follows the master setting.
            updateSectionItemCount(1, sources.size());
        }

        class SourceToggleListener implements CompoundButton.OnCheckedChangeListener {

            private final RemoteSettings settings;
            private final Feed source;
            private final WatchvilleApiClient api;
            private final SwitchCellViewHolder holder;

            SourceToggleListener(RemoteSettings settings, Feed source, WatchvilleApiClient api, SwitchCellViewHolder holder) {
                this.settings = settings;
                this.source = source;
                this.api = api;
                this.holder = holder;
            }

            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.setNotificationEnabled(source, checked);
                // The callback keeps the requested value so that a failure can restore the
                // opposite one.
                api.setFeedNotified(source, checked, new SourceRequestCallback(checked));
            }

            class SourceRequestCallback extends JsonResponseCallback {
                private final boolean checked;

                SourceRequestCallback(boolean checked) {
                    this.checked = checked;
                }

                @Override
                public void onFailure(Request request, IOException exception) {
                    // On failure both the stored per-feed setting and the switch go back to the
                    // previous state.
                    settings.setNotificationEnabled(source, !checked);
                    holder.setChecked(!checked);
                }
            }
        }

    }

    /**
     * Convenience launcher that starts this screen from any context.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, StoryNotificationsActivity.class));
    }

}
