package app.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Generic base adapter for the various cards
 *
 * @param <T> the view holder for each type of card
 */
public abstract class BaseCardAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T> {

    /**
     * One inflater, built from the constructor's context, is shared by every holder this adapter
     * creates.
     */
    private LayoutInflater inflater;

    public BaseCardAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final T onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(inflater, parent, viewType);
    }

    public abstract T createHolder(LayoutInflater inflater, ViewGroup parent, int viewType);
}
