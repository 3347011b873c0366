/*
 * Base holder for every card type: it binds text, title and image from a Card, and loads the image
 * at the image view's measured pixel size. Two triggers meet in loadImage: bind sets the URL, and
 * a layout listener records the view's width and height. Whichever comes second finds both present
 * and starts the request. Subclasses call super.bind first and then fill their own labels. Each
 * view lookup is null-checked, so a layout may leave out the text, title or image view.
 */
package app.cards;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.Card;
import app.image.ImageLoader;

import com.draleren.watchville.R;

/**
 * Generic base view holder for a 'card'
 * <p>
 * This base view holder displays labels for text and title and an image. Extending classes will
 * display additional data according the type of card.
 */
public abstract class CardViewHolder extends ClickableViewHolder {

    private TextView textLabel;
    private TextView titleLabel;
    private ImageView imageView;

    private ImageLoader imageLoader;
    /**
     * Last URL given to bind, kept so that a later layout change can reload the image at the new
     * size.
     */
    private String imageUrl;
    /**
     * Width and height from the most recent layout pass. They stay zero until the image view is
     * first laid out, and zero blocks loading.
     */
    private int imageWidth;
    private int imageHeight;

    public CardViewHolder(View view) {
        super(view);
        imageLoader = ImageLoader.getInstance(view.getContext());

        textLabel = view.findViewById(R.id.card_text);
        titleLabel = view.findViewById(R.id.card_title);
        imageView = view.findViewById(R.id.card_image);

        if (imageView != null) {
            imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    int height = bottom - top;
                    // Reloads only when the size really changes, so a relayout at the same size
                    // does not restart the request.
                    if (imageWidth != width || imageHeight != height) {
                        imageWidth = width;
                        imageHeight = height;
                        loadImage();
                    }
                }
            });
        }
    }

    private void loadImage() {
        if (imageView != null && !TextUtils.isEmpty(imageUrl) && imageWidth > 0 && imageHeight > 0) {
            Uri uri = Uri.parse(imageUrl);
            Uri.Builder builder = uri.buildUpon();
            // The query asks for a face-centred crop at exactly the view's size; for example, a
            // 320x180 view adds w=320 and h=180.
            builder.appendQueryParameter("fit", "crop");
            builder.appendQueryParameter("crop", "faces");
            builder.appendQueryParameter("w", String.valueOf(imageWidth));
            builder.appendQueryParameter("h", String.valueOf(imageHeight));

            imageLoader.load(builder.build())
                    .placeholder(R.drawable.ic_article_image_placeholder)
                    .into(imageView);
        }
    }

    public void bind(Card cardViewModel) {
        setText(cardViewModel.getText());
        setTitle(cardViewModel.getTitle());
        setImageUrl(cardViewModel.getImage());
    }

    protected void setImageUrl(String url) {
        imageUrl = url;
        if (imageView != null) {
            if (!TextUtils.isEmpty(url)) {
                imageView.setVisibility(View.VISIBLE);
                loadImage();

            } else {
                // An empty or null URL hides the image and is still stored, so later layout
                // changes load nothing.
                imageView.setVisibility(View.GONE);
            }
        }
    }

    protected void setText(String text) {
        if (textLabel != null) {
            textLabel.setText(text);
        }
    }

    protected void setTitle(String title) {
        if (titleLabel != null) {
            titleLabel.setText(title);
        }
    }
}
