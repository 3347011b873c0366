/*
 * Wraps a RecyclerView and a SwipeRefreshLayout, both inflated from one layout, and adds
 * pull-to-refresh and a load-more callback. Every scroll event runs checkForLoadMore, which needs
 * a StaggeredGridLayoutManager set through setLayoutManager. The callback fires only on the change
 * into the near-end zone, not on every scroll step inside it. Setting a non-null load-more
 * listener also turns the check on.
 */
package app.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draleren.watchville.R;

import java.util.Arrays;

public class InfiniteScrollRecyclerView extends FrameLayout {

	private RecyclerView recyclerView;
	private boolean infiniteScrollingEnabled;
	private OnLoadMoreListener loadMoreListener;
	private SwipeRefreshLayout refreshLayout;

	public InfiniteScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.watchville_recycler_view, this);
		recyclerView = findViewById(R.id.recycler_view);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				checkForLoadMore(recyclerView, dx, dy);
			}
		});
		refreshLayout = findViewById(R.id.refresh_layout);
		refreshLayout.setSize(SwipeRefreshLayout.LARGE);
		refreshLayout.setColorSchemeResources(R.color.watchville_gold);
	}

	protected void checkForLoadMore(RecyclerView recyclerView, int dx, int dy) {
		// Zero deltas are ignored, such as the onScrolled call RecyclerView makes after a layout
		// pass.
		if (dx == 0 && dy == 0) {
			return;
		}
		if (!infiniteScrollingEnabled) {
			return;
		}

		// The cast fails unless the layout manager is a StaggeredGridLayoutManager.
		StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)recyclerView.getLayoutManager();

		int itemCount = layoutManager.getItemCount();
		// There is one position per span, and sorting puts the largest last. Example: spans ending
		// at 40 and 42 with 50 items give 50 - 42 = 8, which counts as near the end.
		int[] lastItems = layoutManager.findLastVisibleItemPositions(null);
		Arrays.sort(lastItems);
		int lastItem = lastItems[lastItems.length - 1];
		// near the end when at most 10 items follow the furthest position of any span
		boolean isNearEnd = itemCount - lastItem <= 10;

		// Only a change of state counts. After firing, the listener is called again only once the
		// user scrolls out of the zone and back in.
		if (isNearEnd == nearEnd) {
			return;
		}

		nearEnd = isNearEnd;

		if (isNearEnd && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * Whether the previous check found the view near the end; it starts false.
	 */
	private boolean nearEnd;

	public void setInfiniteScrollingListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		// Passing null leaves the enabled flag as it was.
		if (loadMoreListener != null) {
			setInfiniteScrollingEnabled(true);
		}
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		this.recyclerView.setAdapter(adapter);
	}

	public void setInfiniteScrollingEnabled(boolean infiniteScrollingEnabled) {
		this.infiniteScrollingEnabled = infiniteScrollingEnabled;
	}

	public void setLayoutManager(StaggeredGridLayoutManager layoutManager) {
		this.recyclerView.setLayoutManager(layoutManager);
	}

	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		refreshLayout.setOnRefreshListener(listener);
	}

	public void setRefreshing(boolean refreshing) {
		refreshLayout.setRefreshing(refreshing);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
