/*
 * Shows a horizontal, scrollable row of tab labels from a TabAdapter, with a spacer cell at each
 * end, and tracks one selected tab. Because of the leading spacer, each adapter position is the
 * tab index plus one, and every conversion between them adds or subtracts 1. Both a tap on a tab
 * and setSelectedTab go through selectTab. It rebinds the old and new cells so their activated
 * state flips, scrolls the row, and informs the TabListener only for taps.
 */
package app.cards;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;

public class ScrollingTabView extends FrameLayout {

	public interface TabAdapter {

		int getTabCount();
		CharSequence getTabTitle(int position);
	}

	/**
	 * Fills the cell at each end of the row and binds no data.
	 */
	private static class SpacerViewHolder extends RecyclerView.ViewHolder {

		public SpacerViewHolder(LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.recycler_view_tab_spacer, parent, false));
		}
	}

	private class TabViewHolder extends ClickableViewHolder {

		private TextView label;

		public TabViewHolder(LayoutInflater inflater, ViewGroup parent) {
			this(inflater.inflate(R.layout.recycler_view_tab, parent, false));
		}

		private TabViewHolder(View itemView) {
			super(itemView);
			this.label = itemView.findViewById(R.id.label);
		}

		public void setActivated(boolean activated) {
			this.itemView.setActivated(activated);
		}

		public void setLabel(CharSequence text) {
			this.label.setText(text);
		}

		@Override
		protected void onItemClick(View view) {
			super.onItemClick(view);
			// adapter position 0 is the leading spacer
			selectTab(getAdapterPosition() - 1, true);
		}

	}

	public interface TabListener {
		void onTabSelected(int position);
	}

	private TabAdapter tabAdapter;
	private TabListener tabListener;
	/**
	 * Holds a tab index, not an adapter position. It starts at 0, so the first tab shows as
	 * selected before any call.
	 */
	private int selectedTab;
	private RecyclerView recyclerView;

	public ScrollingTabView(Context context) {
		super(context);
		Resources res = context.getResources();
		LayoutInflater.from(context).inflate(R.layout.view_scrolling_tab, this);
		this.setBackgroundColor(res.getColor(R.color.colorPrimary));
		this.recyclerView = findViewById(R.id.recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		this.recyclerView.setAdapter(new BaseCardAdapter(context) {

			@Override
			public int getItemCount() {
				// Two extra cells hold the spacers. With no tab adapter the row is empty, spacers
				// included.
				return tabAdapter != null ? tabAdapter.getTabCount() + 2 : 0;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				if (holder instanceof TabViewHolder) {
					TabViewHolder tabHolder = (TabViewHolder)holder;
					if (tabAdapter != null) {
						tabHolder.setLabel(tabAdapter.getTabTitle(position - 1));
						// The cell is activated only when its adapter position is the selected tab
						// plus one.
						tabHolder.setActivated(position == selectedTab + 1);
					}
				}
			}

			@Override
			public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
				// View type 0 is the spacer, matching getItemViewType below.
				if (viewType == 0) {
					return new SpacerViewHolder(inflater, parent);
				}
				return new TabViewHolder(inflater, parent);
			}

			@Override
			public int getItemViewType(int position) {
				// spacers at both ends, tabs in between
				return position == 0 || position == getItemCount() - 1 ? 0 : 1;
			}
		});
	}

	private void selectTab(int tab, boolean notifyListener) {
		// Reselecting the current tab does not rebind, scroll or notify.
		if (selectedTab == tab) {
			return;
		}
		int prevSelected = selectedTab;
		selectedTab = tab;
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		// Both cells are rebound so the old one loses the activated state and the new one gains
		// it. Example: moving from tab 0 to tab 2 refreshes adapter positions 1 and 3.
		adapter.notifyItemChanged(prevSelected + 1);
		adapter.notifyItemChanged(selectedTab + 1);
		LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		// Aligns adapter position tab with the leading edge. That position is the cell just before
		// the selected tab, either the previous tab or, for tab 0, the leading spacer.
		layoutManager.scrollToPositionWithOffset(tab, 0);

		if (notifyListener && tabListener != null) {
			tabListener.onTabSelected(tab);
		}
	}

	public void setAdapter(TabAdapter tabAdapter) {
		this.tabAdapter = tabAdapter;
		// Rebinds every cell. The selected index is kept as it is, even when the new adapter has
		// fewer tabs.
		this.recyclerView.getAdapter().notifyDataSetChanged();
	}

	public void setListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}

	public void setSelectedTab(int selectedTab) {
		// Selecting from code does not inform the listener.
		selectTab(selectedTab, false);
	}

}
