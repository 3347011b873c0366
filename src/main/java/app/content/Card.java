/*
 * Parses JSON objects into cards of three kinds (post, advertisement, promotion), each holding a
 * required action of one of four kinds, and writes them back to JSON. Cards and actions can only
 * be built through the static fromJson methods, because every constructor is private; these return
 * null instead of throwing when the id, the action or the type is missing or unknown. Output runs
 * through writeTo chains in which each subclass calls super first, so Record's fields, then the
 * shared card fields, then the subclass fields land in one object. Native actions are kept only if
 * the device can resolve their android_url, so parsing the same JSON can give different results on
 * different devices.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.IntentUtils;
import app.common.JsonUtils;

public abstract class Card extends Record
{
    private String type;
    private Action action;
    private String image;
    private String text;
    private String title;

    @Nullable
    public static Card fromJson(Context context, JSONObject json)
    {
        // A card with a missing or empty id is rejected before the action or type is looked at.
        if (TextUtils.isEmpty(JsonUtils.getString(json, "id"))) return null;

        JSONObject actionJson = json.optJSONObject("action");
        Action action = actionJson != null ? Action.fromJson(context, actionJson) : null;
        // A card without a usable action is dropped whole; this includes a native action whose URL
        // the device cannot open.
        if (action == null) return null;

        String type = JsonUtils.getString(json, "type");
        if (!TextUtils.isEmpty(type))
        {
            // Type strings are matched exactly, so a value such as "Post" or "ad" falls through
            // and the card is discarded.
            switch (type)
            {
                case "advertisement":
                    return new AdCard(action, json);
                case "post":
                    return new PostCard(action, json);
                case "promotion":
                    return new PromotionCard(action, json);
            }
        }

        return null;
    }

    /**
     * Only the nested subclasses can call this, and the type string they pass is what writeTo
     * later emits, so a written card parses back to the same subclass.
     */
    private Card(String type, Action action, JSONObject json)
    {
        super(json);
        this.type = type;
        this.action = action;
        this.image = JsonUtils.getString(json, "image");

        // message
        JSONObject message = json.optJSONObject("message");
        // Without a message object, text and title stay null.
        if (message != null)
        {
            this.text = JsonUtils.getString(message, "text");
            this.title = JsonUtils.getString(message, "title");
        }
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException
    {
        super.writeTo(json);

        json.put("type", type);
        json.put("image", image);

        if (action != null)
        {
            json.put("action", action.toJson());
        }

        // The message object is written even when both fields are null; org.json removes a key
        // that is put with a null value, so it is then an empty object.
        JSONObject message = new JSONObject();
        message.put("text", text);
        message.put("title", title);
        json.put("message", message);
    }

    public Action getAction()
    {
        return action;
    }

    public String getImage()
    {
        return image;
    }

    public String getText()
    {
        return text;
    }

    public String getTitle()
    {
        return title;
    }

    public static class PostCard extends Card
    {
        private Date publishedAt;
        private String sourceName;
        private int postId;
        private int feedId;
        private int totalViews;

        private PostCard(Action action, JSONObject json)
        {
            super("post", action, json);
            sourceName = JsonUtils.getString(json, "source_name");

            // Without metadata, the ids and view count stay 0 and publishedAt stays null.
            JSONObject metadata = json.optJSONObject("metadata");
            if (metadata != null)
            {
                postId = metadata.optInt("post_id");
                feedId = metadata.optInt("feed_id");
                totalViews = metadata.optInt("total_views");
                publishedAt = JsonUtils.getDate(metadata, "published_at");
            }
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            super.writeTo(json);
            json.put("source_name", sourceName);

            // An existing metadata object in json is reused so its other keys survive; otherwise a
            // new one is attached before the fields are filled in.
            JSONObject metadata = json.optJSONObject("metadata");
            if (metadata == null)
            {
                metadata = new JSONObject();
                json.put("metadata", metadata);
            }

            metadata.put("post_id", postId);
            metadata.put("feed_id", feedId);
            metadata.put("total_views", totalViews);

            JsonUtils.putDate(metadata, "published_at", publishedAt);
        }

        public Date getPublishedAt()
        {
            return publishedAt;
        }

        public String getSourceName()
        {
            return sourceName;
        }

        public int getTotalViews()
        {
            return totalViews;
        }
    }

    public static class AdCard extends Card
    {
        private String sourceName;

        private AdCard(Action action, JSONObject json)
        {
            super("advertisement", action, json);
            this.sourceName = JsonUtils.getString(json, "source_name");
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            super.writeTo(json);
            json.put("source_name", sourceName);
        }

        public String getSourceName()
        {
            return sourceName;
        }
    }

    public static class PromotionCard extends Card
    {
        private String callToAction;

        private PromotionCard(Action action, JSONObject json)
        {
            super("promotion", action, json);
            this.callToAction = JsonUtils.getString(json, "call_to_action");
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            super.writeTo(json);
            json.put("call_to_action", callToAction);
        }

        public String getCallToAction()
        {
            return callToAction;
        }
    }

    /**
     * Actions are records with a fixed type string; fromJson chooses the subclass, and each
     * subclass adds its own fields to the output after this class writes the type.
     */
    public abstract static class Action extends Record
    {
        private String type;

        @Nullable
        public static Action fromJson(Context context, JSONObject json)
        {
            String type = JsonUtils.getString(json, "type");
            if (!TextUtils.isEmpty(type))
            {
                switch (type)
                {
                    case "digest":
                        return new DigestAction(json);
                    case "article-web":
                        return new ArticleWebAction(json);
                    case "external-web":
                        return new ExternalWebAction(json);
                    case "native":
                        // Returns null when IntentUtils.canResolve rejects the android_url, which
                        // in turn makes Card.fromJson drop the enclosing card.
                        return IntentUtils.canResolve(context, JsonUtils.getString(json, "android_url"))
                                ? new NativeAction(json)
                                : null;
                }
            }

            return null;
        }

        private Action(String type, JSONObject json)
        {
            super(json);
            this.type = type;
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            // Only the type is written here; subclasses call this first and then add their own
            // keys.
            json.put("type", this.type);
        }
    }

    public static class NativeAction extends Action
    {
        private String androidUrl;

        private NativeAction(JSONObject json)
        {
            super("native", json);
            this.androidUrl = JsonUtils.getString(json, "android_url");
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            super.writeTo(json);
            json.put("android_url", this.androidUrl);
        }

        public String getAndroidUrl()
        {
            return androidUrl;
        }
    }

    /**
     * Has no fields beyond its type string.
     */
    public static class DigestAction extends Action
    {
        private DigestAction(JSONObject json)
        {
            super("digest", json);
        }
    }

    public static class ArticleWebAction extends Action
    {
        private String url;
        private String shareUrl;
        private String title;

        private ArticleWebAction(JSONObject json)
        {
            super("article-web", json);
            this.title = JsonUtils.getString(json, "title");
            this.shareUrl = JsonUtils.getString(json, "share_url");
            this.url = JsonUtils.getString(json, "url");
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            super.writeTo(json);
            json.put("title", this.title);
            json.put("share_url", this.shareUrl);
            json.put("url", this.url);
        }

        public String getUrl()
        {
            return url;
        }

        public String getShareUrl()
        {
            return shareUrl;
        }

        public String getTitle()
        {
            return title;
        }
    }

    public static class ExternalWebAction extends Action
    {
        private String url;

        private ExternalWebAction(JSONObject json)
        {
            super("external-web", json);
            this.url = JsonUtils.getString(json, "url");
        }

        @Override
        protected void writeTo(JSONObject json) throws JSONException
        {
            super.writeTo(json);
            json.put("url", this.url);
        }

        public String getUrl()
        {
            return url;
        }
    }
}
