/*
 * Shows a promotion card where only the call-to-action button reports clicks through the inherited
 * click handling. bind adds the button's text.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.content.Card;

import com.draleren.watchville.R;

public class PromotionViewHolder extends CardViewHolder {

    private Button actionButton;

    public PromotionViewHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.card_view_holder_promotion, parent, false));
    }

    private PromotionViewHolder(View view) {
        super(view);
        // only the action button is clickable, not the entire view/card
        view.setClickable(false);

        actionButton = view.findViewById(R.id.promotion_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the button press into the inherited onItemClick handler, passing the
                // button as the clicked view.
                onItemClick(v);
            }
        });
    }

    @Override
    public void bind(Card cardViewModel) {
        super.bind(cardViewModel);
        // The cast assumes only promotion cards reach this holder; any other Card subtype throws
        // ClassCastException.
        Card.PromotionCard promotion = (Card.PromotionCard) cardViewModel;
        if (actionButton != null) {
            actionButton.setText(promotion.getCallToAction());
        }
    }
}
