/*
 * Robolectric tests of push handling. deliver builds the receive intent as the system does, runs
 * GCMListenerService on it and waits until the service stops itself. The tests then read the
 * posted notifications, open a notification's content intent in MainActivity and check its title
 * and loaded URL, load stored cards from ContentDatabase, and check token registration against
 * ApiServer. Two message formats are covered: "alert"/"custom" with a nested "a" object, and the
 * legacy com.draleren.notification.* keys. Robolectric gives each test a fresh application, so
 * notifications and started services start empty in every test.
 */
package com.draleren.watchville.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.draleren.watchville.R;
import com.draleren.watchville.app.MainActivity;
import com.google.android.gms.iid.InstanceID;

import app.content.Card;
import app.content.ContentDatabase;
import app.settings.NewsSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The first %s is the card id and the second the action type, and %1$s reuses the id;
     * format(CARD, "os-1", "article-web") gives the title "Article os-1" and the URL ending in
     * /a/os-1.
     */
    private static final String CARD = "{\"id\":\"%s\",\"type\":\"post\",\"message\":{\"title\":\"T\"},"
            + "\"action\":{\"type\":\"%s\",\"title\":\"Article %1$s\",\"url\":\"http://api.newsapp.example/a/%1$s\"}}";

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        stubs.api.ApiServer.ensureStarted();
    }

    /** Hands the message to the listener service as the system does, and waits until it is done. */
    private static void deliver(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The arguments come in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand(0, 1) passes flags 0 and start id 1; the message is handled off the main
        // thread, so the test waits until the service has stopped itself.
        GCMListenerService service = Robolectric.buildService(GCMListenerService.class, intent)
                .create().startCommand(0, 1).get();
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The one notification posted, opened: MainActivity shows the article in the news feed. */
    private void assertOpensArticle(String title, String alert, String cardId, String articleTitle) {
        // Exactly one notification is required, so a message that notified twice fails here.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(alert, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());

        // getSavedIntent gives the Intent wrapped in the PendingIntent, so MainActivity starts as
        // it would from a tap on the notification.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(articleTitle, main.getTitle().toString());
        WebView web = main.findViewById(R.id.web_view);
        // The loaded URL is the action's URL with wv_source=android appended.
        assertEquals("http://api.newsapp.example/a/" + cardId + "?wv_source=android",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void oneSignalMessageNotifiesAndOpensTheArticle() {
        deliver("alert", "Big news", "custom",
                "{\"a\":{\"type\":\"breaking-news\",\"card\":" + String.format(CARD, "os-1", "article-web") + "}}");
        // The breaking-news type sets the notification title, while the activity title comes from
        // the card action's title.
        assertOpensArticle("Breaking News", "Big news", "os-1", "Article os-1");
    }

    @Test
    public void legacyFeedAndPostMessageNotifiesAndOpensTheArticle() {
        deliver("com.draleren.notification.alert", "New one",
                "com.draleren.notification.data", "{\"type\":\"new-story\",\"feed\":{\"id\":\"7\",\"title\":\"Feed 7\"},"
                        + "\"post\":{\"id\":\"42\",\"title\":\"Post\",\"viewer_url\":\"http://api.newsapp.example/a/post-42\"}}");
        // In the legacy format the viewer_url is loaded, with the source parameter added, and the
        // activity title is the feed's title, not the post's.
        assertOpensArticle("New Story", "New one", "post-42", "Feed 7");
    }

    @Test
    public void otherCardsAreStoredWithoutNotificationAndMalformedMessagesDropped() {
        deliver("alert", "Elsewhere", "custom",
                "{\"a\":{\"type\":\"new-story\",\"card\":" + String.format(CARD, "ext-1", "external-web") + "}}");
        // The external-web card must be stored, and loadable by id, even though no notification is
        // posted for it, which the check below confirms.
        Card card = ContentDatabase.getInstance(app).loadCard("ext-1");
        assertTrue(card.getAction() instanceof Card.ExternalWebAction);

        // "{}" has no "a" object and "not json" cannot be parsed; neither may notify, and deliver
        // still returns only once the service has stopped itself.
        deliver("alert", "No a", "custom", "{}");
        deliver("com.draleren.notification.alert", "Bad", "com.draleren.notification.data", "not json");
        assertEquals(0, notifications().size());
    }

    private List<Intent> registrationStarts() {
        // Only explicit intents naming GCMRegistrationService are kept; implicit intents have a
        // null component.
        return shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(GCMRegistrationService.class.getName()))
                .collect(Collectors.toList());
    }

    @Test
    public void registrationSendsTheTokenWhenPlayServicesArePresent() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The test expects the Play Services check to pass once a package with this name is
        // installed and SDK_INT reads 30; the static field is put back in finally because it would
        // otherwise leak into later tests.
        shadowOf(app.getPackageManager()).installPackage(gms);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Robolectric records started services without running them, so the recorded intent is
            // run by hand; clearing the list lets the later count see only the start caused by the
            // refresh.
            Intent started = registrationStarts().get(0);
            shadowOf(app).clearStartedServices();
            Robolectric.buildService(GCMRegistrationService.class, started).create().startCommand(0, 1);
            // The token is kept per sender and scope, so this call returns the token already
            // stored for this pair, which the test expects the service to have sent.
            String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            String user = NewsSettings.getUserIdentifier(app);
            // devices() returns a copy, so the wait polls fresh snapshots until this user's list
            // holds the token.
            Wait.until(() -> stubs.api.ApiServer.devices().getOrDefault(user, List.of()).contains(token));

            // A token refresh registers again.
            Robolectric.buildService(GCMInstanceIDListenerService.class).create().startCommand(0, 2);
            // The refresh must start exactly one registration, counted from the cleared list.
            assertEquals(1, registrationStarts().size());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private long clicksReported() {
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> "click".equals(i.getStringExtra("watchville:event"))).count();
    }

    @Test
    public void notifiedCardIsReportedOpenedOnceAlsoWhenTheActivityIsRecreated() {
        deliver("alert", "Big news", "custom",
                "{\"a\":{\"type\":\"breaking-news\",\"card\":" + String.format(CARD, "os-2", "article-web") + "}}");
        Intent intent = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Opening the notified card must report exactly one click.
        assertEquals(1, clicksReported());

        controller.recreate();
        // Recreating the activity restores the same launch intent, and it must not be reported a
        // second time.
        assertEquals(1, clicksReported());
    }
}
