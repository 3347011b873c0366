/*
 * Each test opens the settings screen from MainActivity's drawer, pauses the feed and waits until
 * both screens have fetched the user's settings and the feeds. It then takes the first stored feed
 * for the source and notification checks. Tests flip switches and check that RemoteSettings
 * changes at once and that the server's copy follows. While the server fails, a flip shows the new
 * value at first and then reverts both the switch and the local value. Other rows must start the
 * expected chooser or view intents.
 */
package com.draleren.watchville.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;
import com.google.android.material.navigation.NavigationView;

import app.content.ContentDatabase;
import app.content.Feed;
import app.settings.NewsSettings;
import app.settings.RemoteSettings;
import app.util.AppInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.api.ApiServer;
import testsupport.Wait;

/** Settings, Sources and New-story notification screens, opened from the drawer's Settings item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The controller is kept so the feed can be paused here and resumed in the sources test.
     */
    private ActivityController<MainActivity> main;
    private SettingsActivity settings;
    private RemoteSettings local;
    private Feed feed;

    @BeforeClass
    public static void startServer() {
        ApiServer.ensureStarted();
    }

    @Before
    public void openSettings() {
        ApiServer.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        NavigationView navigation = main.get().findViewById(R.id.navigation);
        navigation.getMenu().performIdentifierAction(R.id.menu_item_settings, 0);
        // The news feed stays paused behind the settings screens.
        main.pause();
        settings = open(main.get(), SettingsActivity.class);
        local = RemoteSettings.getInstance(settings);
        // The news feed and the settings screen each fetch the feeds and the user's settings.
        Wait.until(() -> served("GET /v2/user") >= 2 && served("GET /v2/feeds") >= 2
                && !ContentDatabase.getInstance(settings).loadFeeds().isEmpty());
        // A 300 ms wall-clock wait gives background threads time to finish. idleFor then runs
        // main-thread work and delayed posts that fall within 500 ms of looper time.
        long settled = System.currentTimeMillis() + 300;
        Wait.until(() -> System.currentTimeMillis() > settled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first stored feed is assumed to match the first source row and the first per-feed
        // notification switch.
        feed = ContentDatabase.getInstance(settings).loadFeeds().get(0);
    }

    @After
    public void serveNormally() {
        ApiServer.failWith(0);
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Checks which activity was started and builds it from that same intent, so its extras are
        // kept.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int served(String request) {
        // Counts exact request lines only, so requests with a query string are not counted.
        return (int) ApiServer.requests().stream().filter(request::equals).count();
    }

    private static JSONObject server() {
        // The server's stored settings for this install's user identifier.
        return ApiServer.settings(NewsSettings.getUserIdentifier(RuntimeEnvironment.getApplication()));
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.list_view);
        // The row is scrolled into view and the looper idled, because view holders exist only for
        // laid-out positions.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static SwitchCompat switchAt(Activity activity, int position) {
        return row(activity, position).findViewById(R.id.switch_view);
    }

    @Test
    public void notificationSwitchesSaveOrRevertAndAboutRowsOpenTheirTargets() {
        boolean story = local.isStoryOfTheDayNotifications();
        switchAt(settings, 4).performClick();
        // The local value flips at once; the server's copy is waited for.
        assertEquals(!story, local.isStoryOfTheDayNotifications());
        Wait.until(() -> server().optBoolean("story-of-the-day-notifications") == !story);

        boolean breaking = local.isBreakingNewsNotifications();
        switchAt(settings, 5).performClick();
        assertEquals(!breaking, local.isBreakingNewsNotifications());
        Wait.until(() -> server().optBoolean("breaking-news-notifications") == !breaking);

        ApiServer.failWith(500);
        SwitchCompat breakingSwitch = switchAt(settings, 5);
        breakingSwitch.performClick();
        // Example: with breaking false, the earlier click made it true. This click shows false at
        // once, and the failed save then returns both the switch and the local value to true.
        assertEquals(breaking, local.isBreakingNewsNotifications());
        Wait.until(() -> breakingSwitch.isChecked() == !breaking && local.isBreakingNewsNotifications() == !breaking);
        ApiServer.failWith(0);

        // The version row's label shows AppInfo's version name.
        assertEquals(AppInfo.getVersionName(), ((TextView) row(settings, 7).findViewById(R.id.detail_label)).getText().toString());
        row(settings, 8).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The contact row wraps an email intent in a chooser, addressed only to the
        // contact_us_email string.
        assertArrayEquals(new String[]{settings.getString(R.string.contact_us_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        row(settings, 9).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("http://www.newsapp.example/privacy-policy/"), privacy.getData());
        row(settings, 10).performClick();
        assertEquals(Uri.parse("http://www.newsapp.example/terms-of-service/"), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void sourceSwitchSubscribesOrRevertsAndReloadsTheNewsFeed() {
        row(settings, 1).performClick();
        SourceSettingsActivity sources = open(settings, SourceSettingsActivity.class);
        SwitchCompat source = switchAt(sources, 0);
        boolean on = local.isFeedEnabled(feed);
        assertEquals(on, source.isChecked());
        // Card requests are counted before the flip, so the reload after resume can be detected.
        int reloads = served("GET /v2/cards");

        source.performClick();
        assertEquals(!on, local.isFeedEnabled(feed));
        Wait.until(() -> server().optJSONObject("feeds").optBoolean(feed.getId()) == !on);
        // The paused feed reloads only after it is resumed.
        main.resume();
        Wait.until(() -> served("GET /v2/cards") > reloads);

        ApiServer.failWith(500);
        source.performClick();
        assertEquals(on, local.isFeedEnabled(feed));
        Wait.until(() -> source.isChecked() == !on && local.isFeedEnabled(feed) == !on);
    }

    @Test
    public void feedNotificationSwitchesFollowTheMasterSwitch() {
        row(settings, 3).performClick();
        StoryNotificationsActivity stories = open(settings, StoryNotificationsActivity.class);
        // Rows: header, master switch, header, one switch per feed.
        assertFalse(local.isNewStoryNotifications());
        assertFalse(switchAt(stories, 3).isEnabled());

        switchAt(stories, 1).performClick();
        assertTrue(local.isNewStoryNotifications());
        // Turning the master switch on enables the per-feed switches.
        assertTrue(switchAt(stories, 3).isEnabled());
        Wait.until(() -> server().optBoolean("new-story-notifications"));

        boolean on = local.isNotificationEnabled(feed);
        switchAt(stories, 3).performClick();
        assertEquals(!on, local.isNotificationEnabled(feed));
        Wait.until(() -> server().optJSONObject("notifications").optBoolean(feed.getId()) == !on);

        ApiServer.failWith(500);
        // The switch is looked up again after the row is scrolled into view, rather than reusing
        // an earlier reference.
        SwitchCompat feedSwitch = switchAt(stories, 3);
        feedSwitch.performClick();
        // As with the breaking-news switch, the value flips at once and then reverts when the save
        // fails.
        assertEquals(on, local.isNotificationEnabled(feed));
        Wait.until(() -> feedSwitch.isChecked() == !on && local.isNotificationEnabled(feed) == !on);
    }
}
