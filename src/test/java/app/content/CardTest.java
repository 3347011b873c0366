/*
 * Checks that Card.fromJson turns a complete post object into a PostCard. It must return null, not
 * throw, when the id or action is missing or when the card or action type is unknown.
 */
package app.content;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * A new object is built on each call, so every variant below edits its own copy.
     */
    private static JSONObject card() throws Exception {
        return new JSONObject("{\"id\":\"post-1\",\"type\":\"post\",\"message\":{\"title\":\"T\"},"
                + "\"action\":{\"type\":\"article-web\",\"url\":\"http://a.example/1\"}}");
    }

    @Test
    public void fromJsonRejectsCardsWithoutIdOrActionOrWithUnknownTypes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Card.fromJson(context, card()) instanceof Card.PostCard);

        JSONObject noId = card();
        noId.remove("id");
        JSONObject noAction = card();
        noAction.remove("action");
        JSONObject unknownAction = card();
        // Only the action's type changes here; the card type stays "post".
        unknownAction.getJSONObject("action").put("type", "hologram");
        JSONObject unknownType = card();
        unknownType.put("type", "poll");

        assertNull(Card.fromJson(context, noId));
        assertNull(Card.fromJson(context, noAction));
        assertNull(Card.fromJson(context, unknownAction));
        assertNull(Card.fromJson(context, unknownType));
    }
}
