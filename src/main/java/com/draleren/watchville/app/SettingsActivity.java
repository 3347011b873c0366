/*
 * Builds the settings screen as a sectioned list with three sections. Section 0 links to source
 * settings. Section 1 links to new-story settings and holds two notification switches. Section 2
 * shows the version and opens email, privacy policy and terms. The adapter's section counts, view
 * types and bind switches must agree row for row, because binding casts each holder to the type
 * chosen for its row. Each switch writes RemoteSettings first, then calls the API, and restores
 * the old value if the request fails. onCreate also asks the server for feeds and the user.
 */
package com.draleren.watchville.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import app.cards.ClickableViewHolder;
import app.cards.SectionedAdapter;
import app.cards.SeparatorDecoration;
import app.cards.SwitchCellViewHolder;
import app.cards.TextCellViewHolder;
import app.settings.RemoteSettings;
import app.util.AppInfo;
import app.util.FacebookLogger;

import com.squareup.okhttp.Request;

import java.io.IOException;

public class SettingsActivity extends BaseActivity {

    /**
     * Created in onCreate and kept only so the list can use it.
     */
    private SettingsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);

        setSupportActionBar(toolbar);
        setTitle(R.string.title_settings);

        this.adapter = new SettingsAdapter();

        RecyclerView recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SeparatorDecoration(this));
        recyclerView.setAdapter(this.adapter);

        // Both requests run on every creation with a null callback, so nothing in this activity
        // waits for or reads their replies.
        WatchvilleApiClient.getInstance(this).fetchFeeds(null);
        WatchvilleApiClient.getInstance(this).fetchUser(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow finishes the activity rather than going through back
                // handling.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from a sub-screen or another app counts as a new
        // view.
        FacebookLogger.logScreenView(this, "Settings");
    }

    private void openNewStoriesSettings() {
        StoryNotificationsActivity.start(this);
    }

    private void openSourceSettings() {
        SourceSettingsActivity.start(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    private void sendContactEmail() {
        String[] addresses = new String[]{getString(R.string.contact_us_email)};

        // ACTION_SEND with text/plain and EXTRA_EMAIL pre-fills the recipient. The chooser lets
        // the user pick any app that handles the send, with the contact_us string as its title.
        Intent chooseIntent = Intent.createChooser(getEmailIntent(addresses), getString(R.string.contact_us));
        startActivity(chooseIntent);
    }

    private Intent getEmailIntent(String[] addresses) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        return intent;
    }

    private void openTermsOfService() {
        Uri uriUrl = Uri.parse("http://www.newsapp.example/terms-of-service/");
        Intent browserActivity = new Intent(Intent.ACTION_VIEW);
        // setDataAndNormalize lowercases the URI scheme before the VIEW intent is resolved.
        browserActivity.setDataAndNormalize(uriUrl);
        startActivity(browserActivity);
    }

    private void openPrivacyPolicy() {
        Uri uriUrl = Uri.parse("http://www.newsapp.example/privacy-policy/");
        Intent browserActivity = new Intent(Intent.ACTION_VIEW);
        browserActivity.setDataAndNormalize(uriUrl);
        startActivity(browserActivity);
    }

    /**
     * Row layout: section 0 holds Sources (1 row). Section 1 holds new stories, story of the day
     * and breaking news (3 rows). Section 2 holds version, contact, privacy policy and terms (4
     * rows), giving 8 item rows in all.
     */
    private class SettingsAdapter extends SectionedAdapter {

        @Override
        protected int computeSectionCount() {
            // Must match the cases in getItemCountInSection, getSectionTitle, onBindItemViewHolder
            // and getItemViewTypeForItem.
            return 3;
        }

        @Override
        protected int getItemCountInSection(int section) {
            switch (section) {
                case 0:
                    return 1;
                case 1:
                    return 3;
                case 2:
                    return 4;
                default:
                    return 0;
            }
        }

        @Override
        protected CharSequence getSectionTitle(int section) {
            switch (section) {
                case 0:
                    return SettingsActivity.this.getString(R.string.news_and_reading);
                case 1:
                    return SettingsActivity.this.getString(R.string.notifications);
                case 2:
                    return SettingsActivity.this.getString(R.string.about_watchville);
            }

            // Only sections outside 0–2 fall through to the base class title.
            return super.getSectionTitle(section);
        }

        private void bindSourceRow(Context context,
                                   RecyclerView.ViewHolder holder,
                                   int position) {
            // The cast holds because getItemViewTypeForItem gives section 0 type 2, which creates
            // a TextCellViewHolder.
            TextCellViewHolder viewHolder = (TextCellViewHolder) holder;
            viewHolder.setTitleText(R.string.sources);
            viewHolder.setAccessoryVisible(true);
            viewHolder.setOnItemClickListener(new ClickableViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder holder) {
                    openSourceSettings();
                }
            });
        }

        private void bindNotificationRows(final Context context,
                                          RecyclerView.ViewHolder holder,
                                          int position) {
            // Positions here are relative to section 1. For example, position 2 is the third row,
            // breaking news, handled by the default case.
            final RemoteSettings settings = RemoteSettings.getInstance(context);
            switch (position) {
                case 0:
                    // Position 0 gets view type 2, so the holder is a text cell that opens the
                    // new-stories screen.
                    TextCellViewHolder cellViewHolder = (TextCellViewHolder) holder;
                    cellViewHolder.setTitleText(R.string.new_stories);
                    cellViewHolder.setAccessoryVisible(true);
                    cellViewHolder.setOnItemClickListener(new ClickableViewHolder.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder) {
                            openNewStoriesSettings();
                        }
                    });
                    break;
                case 1: {
                    // Story of the Day
                    final WatchvilleApiClient apiClient = WatchvilleApiClient.getInstance(context);
                    // Position 1 gets view type 3, so the holder is a switch cell.
                    final SwitchCellViewHolder cellHolder = (SwitchCellViewHolder) holder;
                    cellHolder.setTitleText(R.string.story_of_the_day);
                    cellHolder.setChecked(settings.isStoryOfTheDayNotifications());
                    cellHolder.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Cache the setting locally
                            settings.setStoryOfTheDayNotifications(isChecked);

                            // Make request remotely, if it fails, revert the settings back
                            apiClient.setStoryOfDayNotifications(isChecked, new JsonResponseCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // Only a failed request undoes the change, resetting both the
                                    // cached setting and the switch to the value before the
                                    // toggle.
                                    settings.setStoryOfTheDayNotifications(!isChecked);
                                    cellHolder.setChecked(!isChecked);
                                }
                            });
                        }
                    });
                    break;
                }
                // Covers position 2. Any further position would also land here, but the section
                // has 3 rows.
                default: {
                    // Breaking News
                    final WatchvilleApiClient apiClient = WatchvilleApiClient.getInstance(context);
                    final SwitchCellViewHolder cellHolder = (SwitchCellViewHolder) holder;
                    cellHolder.setTitleText(R.string.breaking_news);
                    cellHolder.setChecked(settings.isBreakingNewsNotifications());
                    cellHolder.setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Cache the setting locally
                            settings.setBreakingNewsNotifications(isChecked);

                            // Make request remotely, if it fails, revert the settings back
                            apiClient.setBreakingNewsNotifications(isChecked, new JsonResponseCallback() {
                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // Mirrors the story-of-the-day revert: the cached flag and the
                                    // switch go back to the value before the toggle.
                                    settings.setBreakingNewsNotifications(!isChecked);
                                    cellHolder.setChecked(!isChecked);
                                }
                            });
                        }
                    });
                    break;
                }
            }
        }

        private void bindAboutRows(Context context,
                                   RecyclerView.ViewHolder holder,
                                   int position) {
            // All of section 2 is view type 2, so every row here is a text cell.
            TextCellViewHolder viewHolder = (TextCellViewHolder) holder;
            switch (position) {
                case 0:
                    viewHolder.setTitleText(R.string.version);
                    // Display-only row with no click listener.
                    viewHolder.setDetailText(AppInfo.getVersionName());
                    break;
                case 1:
                    viewHolder.setTitleText(R.string.contact_us);
                    // The detail shows the same string resource that sendContactEmail uses as the
                    // recipient.
                    viewHolder.setDetailText(R.string.contact_us_email);
                    viewHolder.setAccessoryVisible(true);
                    viewHolder.setOnItemClickListener(new ClickableViewHolder.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder) {
                            sendContactEmail();
                        }
                    });
                    break;
                case 2:
                    viewHolder.setTitleText(R.string.privacy_policy);
                    viewHolder.setAccessoryVisible(true);
                    viewHolder.setOnItemClickListener(new ClickableViewHolder.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder) {
                            openPrivacyPolicy();
                        }
                    });
                    break;
                case 3:
                    viewHolder.setTitleText(R.string.terms_of_service);
                    viewHolder.setAccessoryVisible(true);
                    viewHolder.setOnItemClickListener(new ClickableViewHolder.OnItemClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder) {
                            openTermsOfService();
                        }
                    });
                    break;
            }
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder,
                                            int section,
                                            int position) {
            // The outer activity is passed on so the row binders can reach RemoteSettings and the
            // API client.
            final Context context = SettingsActivity.this;
            switch (section) {
                case 0:
                    bindSourceRow(context, holder, position);
                    break;
                case 1:
                    bindNotificationRows(context, holder, position);
                    break;
                case 2:
                    bindAboutRows(context, holder, position);
                    break;
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater layoutInflater,
                                                                 ViewGroup parent,
                                                                 int viewType) {
            // Type 2 makes a text cell and type 3 a switch cell. These are the only two values
            // getItemViewTypeForItem returns for sections 0–2.
            switch (viewType) {
                case 2:
                    return new TextCellViewHolder(layoutInflater, parent);
                case 3:
                    return new SwitchCellViewHolder(layoutInflater, parent);
            }
            return null;
        }

        @Override
        protected int getItemViewTypeForItem(int section, int position) {
            switch (section) {
                case 0:
                case 2:
                    return 2;
                case 1:
                    // Show switches for breaking news and story of the day
                    if (position == 1 || position == 2) {
                        return 3;
                    } else {
                        return 2;
                    }
                default:
                    return 0;
            }
        }
    }
}
