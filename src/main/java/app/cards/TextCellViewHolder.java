/*
 * Binds a title, an optional detail line and an accessory image, each found by id in the inflated
 * layout. A layout passed to the protected constructor is searched for the same three ids.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draleren.watchville.R;

public class TextCellViewHolder extends ClickableViewHolder {

	private TextView detailText;
	private TextView titleText;
	private ImageView accessoryImage;

	protected TextCellViewHolder(View itemView) {
		super(itemView);
		titleText = this.itemView.findViewById(R.id.text_label);
		detailText = this.itemView.findViewById(R.id.detail_label);
		accessoryImage = this.itemView.findViewById(R.id.accessory_image);
	}

	public void setDetailText(int resId) {
		detailText.setText(resId);
		// Setting detail text also makes it visible. No method here hides it again, so a recycled
		// holder keeps it shown.
		detailText.setVisibility(View.VISIBLE);
	}

	public void setDetailText(String text) {
		detailText.setText(text);
		detailText.setVisibility(View.VISIBLE);
	}

	public TextCellViewHolder(LayoutInflater inflater, ViewGroup parent) {
		this(inflater.inflate(R.layout.recycler_view_cell_text, parent, false));
	}

	public void setAccessoryVisible(boolean visible) {
		accessoryImage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setTitleText(String text) {
		titleText.setText(text);
	}
}
