package app.cards;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.BlankView;

/**
 * View holder for an empty card
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    /**
     * Stands in for unknown view types, so the adapter never returns a null holder.
     */
    public EmptyViewHolder(Context context) {
        super(new BlankView(context));
    }
}
