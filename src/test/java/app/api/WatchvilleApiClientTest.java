package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.ContentDatabase;
import app.settings.NewsSettings;
import stubs.api.ApiServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class WatchvilleApiClientTest {

    private Context context;
    private WatchvilleApiClient client;

    @Before
    public void setUp() {
        ApiServer.ensureStarted();
        ApiServer.reset();
        context = RuntimeEnvironment.getApplication();
        client = WatchvilleApiClient.getInstance(context);
    }

    @After
    public void tearDown() {
        ApiServer.failWith(0);
    }

    @Test
    public void getCardsStoresTheCardsAndHandsOnThePage() {
        AtomicReference<CursorPage> page = new AtomicReference<>();
        client.getCards("/v2/cards", Collections.<String, String>emptyMap(), new WatchvilleApiClient.CursorPageCallback() {
            @Override
            public void onPageResults(Response response, CursorPage result) {
                page.set(result);
            }

            @Override
            public void onFailure(Request request, IOException exception) {
            }
        });
        Wait.until(() -> page.get() != null);

        assertTrue(page.get().hasBottomCursor());
        assertNotNull(ContentDatabase.getInstance(context).loadCard(page.get().getIds().get(0)));
    }

    @Test
    public void settingChangesReachTheUsersSettingsAndAFailedReplyReachesOnFailure() {
        AtomicReference<String> outcome = new AtomicReference<>();
        client.setBreakingNewsNotifications(false, new JsonResponseCallback() {
            @Override
            public void onSuccess(Response response, org.json.JSONObject json) {
                outcome.set("ok");
            }
        });
        Wait.until(() -> outcome.get() != null);
        assertEquals(false, ApiServer.settings(NewsSettings.getUserIdentifier(context)).optBoolean("breaking-news-notifications", true));

        ApiServer.failWith(500);
        client.setBreakingNewsNotifications(true, new JsonResponseCallback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                outcome.set(exception.getMessage());
            }
        });
        Wait.until(() -> outcome.get().contains("500"));
    }
}
