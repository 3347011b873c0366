/*
 * Turns a click anywhere on an item view into a callback that receives the holder itself, so the
 * listener can ask it for its position. Subclasses override onItemClick to add their own handling.
 */
package app.cards;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableViewHolder extends RecyclerView.ViewHolder {

	private OnItemClickListener listener;

	public ClickableViewHolder(View view) {
		super(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(v);
			}
		});
	}

	/**
	 * Without a listener, a click does nothing here.
	 */
	protected void onItemClick(View view) {
		if (listener != null) {
			listener.onItemClick(this);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnItemClickListener {
		public void onItemClick(RecyclerView.ViewHolder viewHolder);
	}

}
