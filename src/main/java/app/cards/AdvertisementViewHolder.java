/*
 * Shows an advertisement card. It inflates its own layout and lets the base holder bind the text,
 * title and image. It then writes the ad's source name into an extra label.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.content.Card;

import com.draleren.watchville.R;

public class AdvertisementViewHolder extends CardViewHolder {

    private TextView sourceLabel;

    public AdvertisementViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.card_view_holder_advertisement, parent, false));
    }

    private AdvertisementViewHolder(View view) {
        super(view);
        sourceLabel = view.findViewById(R.id.advertisement_source);
    }

    @Override
    public void bind(Card cardViewModel) {
        super.bind(cardViewModel);
        // The cast assumes the adapter only binds ad cards here; any other Card subtype throws
        // ClassCastException.
        Card.AdCard ad = (Card.AdCard)cardViewModel;
        sourceLabel.setText(ad.getSourceName());
    }
}
