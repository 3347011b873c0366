/*
 * Shows an article card. After the base holder binds text, title and image, it fills a source line
 * from the post's source name and publish date. It also fills a view-count label, using the
 * default locale's integer grouping.
 */
package app.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.content.Card;
import app.format.DateFormatter;

import com.draleren.watchville.R;

import java.text.NumberFormat;
import java.util.Date;

public class ArticleViewHolder extends CardViewHolder {

    private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance();

    private TextView viewsLabel;
    private TextView sourceLabel;

    public ArticleViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.card_view_holder_article, parent, false));
    }

    private ArticleViewHolder(View view) {
        super(view);
        viewsLabel = view.findViewById(R.id.article_views);
        sourceLabel = view.findViewById(R.id.article_source);
    }

    @Override
    public void bind(Card cardViewModel) {
        super.bind(cardViewModel);

        Context context = itemView.getContext();
        Card.PostCard post = (Card.PostCard)cardViewModel;
        String sourceName = post.getSourceName();
        Date timestamp = post.getPublishedAt();
        // With a source name the label reads as the name, " - ", then the formatted date. A null
        // or empty name leaves only the date, with no dangling separator.
        if (!TextUtils.isEmpty(sourceName)) {
            sourceLabel.setText(sourceName + " - " + DateFormatter.format(timestamp));
        } else {
            sourceLabel.setText(DateFormatter.format(timestamp));
        }

        int totalViews = post.getTotalViews();
        // The count is grouped before it is inserted into the format string, so 12345 shows as
        // 12,345 in an English locale.
        viewsLabel.setText(context.getString(R.string.article_view_count_format,
                integerFormat.format(totalViews)));
    }
}
