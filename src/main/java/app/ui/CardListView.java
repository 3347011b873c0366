/*
 * A recycler view that shows content cards identified by string ids, loading each card from the
 * content database when a row is bound or clicked. The adapter maps post, ad and promotion cards
 * to their holders. It shows a single empty-state row when the id list is empty but not null.
 * After each scroll check it computes the range of visible positions from the staggered layout.
 * When that range changes, it reports the ids at those positions to a visibility listener. Clicks
 * from card holders are turned back into Card objects and sent to the article listener.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cards.AdvertisementViewHolder;
import app.cards.ArticleViewHolder;
import app.cards.BaseCardAdapter;
import app.cards.CardViewHolder;
import app.cards.ClickableViewHolder;
import app.cards.EmptyViewHolder;
import app.cards.InfiniteScrollRecyclerView;
import app.cards.PromotionViewHolder;
import app.content.Card;
import app.content.ContentDatabase;

import com.draleren.watchville.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A recycler view for presenting content cards (articles and ads).
 */
public class CardListView extends InfiniteScrollRecyclerView {

    public interface ArticleSelectedListener {
        void onArticleSelected(Card article);
    }

    public interface CardVisibilityListener {
        void onCardsVisible(Set<String> cardIds);
    }

    private CardAdapter adapter;
    private @Nullable
    ArticleSelectedListener articleListener;
    private @Nullable
    CardVisibilityListener visibilityListener;
    /**
     * Null at first, so the first check counts as a change, even when it yields an empty array.
     */
    private int[] lastVisiblePositions;

    public CardListView(Context context) {
        this(context, null);
    }

    public CardListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new CardAdapter(context);
        setAdapter(adapter);
        // Starts with one column; a later setUseGridLayout(true) switches to two.
        setUseGridLayout(false);
    }

    public void setCardVisibilityListener(@Nullable CardVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * The list is stored by reference and every row is rebound. A null list shows no rows, while
     * an empty list shows the empty-state row.
     */
    public void setCards(List<String> cardIds) {
        adapter.setCardIds(cardIds);
    }

    public void setOnArticleSelectedListener(@Nullable ArticleSelectedListener listener) {
        articleListener = listener;
    }

    public void setUseGridLayout(boolean grid) {
        CardLayoutManager layoutManager = new CardLayoutManager(grid);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void checkForLoadMore(RecyclerView view, int deltaX, int deltaY) {
        super.checkForLoadMore(view, deltaX, deltaY);
        // Assumes the layout manager is a CardLayoutManager, as set by the constructor and
        // setUseGridLayout.
        int[] positions = ((CardLayoutManager)view.getLayoutManager()).getVisiblePositions();
        if (!Arrays.equals(lastVisiblePositions, positions)) {
            lastVisiblePositions = positions;
            // lastVisiblePositions is updated even when nothing is reported, for example while the
            // adapter has no rows.
            if (visibilityListener != null && adapter.getItemCount() != 0) {
                // A set, so the listener receives each id only once.
                Set<String> visibleIds = new HashSet<>(positions.length);
                for (int position : positions) {
                    String id = adapter.getCardId(position);
                    // Empty ids are dropped; getCardId returns null while the adapter shows only
                    // the empty-state row.
                    if (!TextUtils.isEmpty(id)) {
                        visibleIds.add(id);
                    }
                }
                visibilityListener.onCardsVisible(visibleIds);
            }
        }
    }

    /**
     * Adapter over the id list. Each bind and click loads the Card from the database again, since
     * no Card objects are kept here.
     */
    private class CardAdapter extends BaseCardAdapter<RecyclerView.ViewHolder> {

        private ContentDatabase articleRepository;
        private List<String> cardIds;
        public CardAdapter(Context context) {
            super(context);
            articleRepository = ContentDatabase.getInstance(context);
        }

        @Override
        public int getItemCount() {
            // A null list means nothing has been set yet, so there are no rows. Otherwise there is
            // one row per id, or a single row when the list is empty.
            if (cardIds == null) {
                return 0;
            } else if (cardIds.isEmpty()) {
                // place an "empty" row here
                return 1;
            } else {
                return cardIds.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only reached when getItemCount is positive, which means cardIds is non-null here.
            if (cardIds.isEmpty()) {
                return 3; // empty view
            }

            Card article = getArticle(position);
            // View types are 0 post, 1 ad, 2 promotion and 3 empty state. An unknown or missing
            // (null) card gives -1, which createHolder turns into a blank EmptyViewHolder.
            if (article instanceof Card.PostCard) {
                return 0;
            } else if (article instanceof Card.AdCard) {
                return 1;
            } else if (article instanceof Card.PromotionCard) {
                return 2;
            } else {
                return -1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only card holders are bound; the empty-state and blank holders show fixed content.
            if (holder instanceof CardViewHolder) {
                Card cardViewModel = getArticle(position);
                if (cardViewModel != null) {
                    ((CardViewHolder)holder).bind(cardViewModel);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
            if (viewType == 3) {
                View emptyView = inflater.inflate(R.layout.recycler_view_empty, parent, false);
                // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(emptyView) {};
            }

            final ClickableViewHolder holder;
            switch (viewType) {
                case 0:
                    holder = new ArticleViewHolder(inflater, parent);
                    break;
                case 1:
                    holder = new AdvertisementViewHolder(inflater, parent);
                    break;
                case 2:
                    holder = new PromotionViewHolder(inflater, parent);
                    break;
                default:
                    holder = null;
                    break;
            }

            if (holder != null) {
                holder.setOnItemClickListener(new ClickableViewHolder.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                        if (articleListener != null) {
                            // The position is read at click time, since rows may have moved after
                            // binding. NO_POSITION means the holder has no current adapter
                            // position.
                            int position = viewHolder.getAdapterPosition();
                            if (position != RecyclerView.NO_POSITION) {
                                Card cardViewModel = getArticle(position);
                                if (cardViewModel != null) {
                                    articleListener.onArticleSelected(cardViewModel);
                                }
                            }
                        }
                    }
                });
                return holder;
            } else {
                // Unknown view types get a blank view, so the adapter still returns a holder.
                return new EmptyViewHolder(inflater.getContext());
            }
        }

        public String getCardId(int position) {
            if (cardIds != null && !cardIds.isEmpty()) {
                return cardIds.get(position);
            } else {
                return null;
            }
        }

        public Card getArticle(int position) {
            if (cardIds != null && !cardIds.isEmpty()) {
                return articleRepository.loadCard(cardIds.get(position));
            } else {
                return null;
            }
        }

        public void setCardIds(List<String> cardIds) {
            this.cardIds = cardIds;
            notifyDataSetChanged();
        }
    }

    /**
     * Staggered layout with gap handling turned off. The visible range is derived from each span's
     * first and last visible positions.
     */
    private class CardLayoutManager extends StaggeredGridLayoutManager {

        public CardLayoutManager(boolean grid) {
            // One span for a list, two for a grid.
            super(grid ? 2 : 1, VERTICAL);
            setGapStrategy(GAP_HANDLING_NONE);
        }

        /**
         * Returns the consecutive positions from the lowest first visible position (capped at the
         * highest last visible one) up to the highest last visible position. For example, last
         * {5,6} and first {2,3} give [2,3,4,5,6]. A -1 at either end, or no spans, yields an empty
         * array.
         */
        public int[] getVisiblePositions() {
            int lastVisible = -1;
            int[] lastPositions = findLastVisibleItemPositions(null);
            for (int position : lastPositions) {
                lastVisible = Math.max(lastVisible, position);
            }

            // Seeded with the highest last position so the minimum cannot exceed it; with no
            // spans, both values stay -1.
            int firstVisible = lastVisible;
            int[] firstPositions = findFirstVisibleItemPositions(null);
            for (int position : firstPositions) {
                firstVisible = Math.min(firstVisible, position);
            }

            if (lastVisible != -1 && firstVisible != -1) {
                int count = lastVisible - firstVisible + 1;
                int[] positions = new int[count];
                for (int i = 0; i < count; i++) {
                    positions[i] = firstVisible++;
                }
                return positions;
            } else {
                return new int[]{};
            }
        }
    }
}
