/*
 * Flattens sections into one RecyclerView list in which each section gives a header row followed
 * by its item rows; subclasses deal only in section and item indexes. The section count and the
 * item count of each section are computed once and cached. After that, only updateSectionItemCount
 * changes a cached count, and it sends the matching change, insert or remove notifications. Each
 * position lookup walks the sections from the start, so mapping a position takes time linear in
 * the number of rows.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draleren.watchville.R;

public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * MIN_VALUE marks the count as not yet computed. A count of zero or less is recomputed on
	 * every request.
	 */
	private int sectionCount = Integer.MIN_VALUE;
	private int[] sectionItemCounts;

	private int getCachedItemCount(int section) {
		// The first call takes a snapshot of every section's count. Later changes in the
		// subclass's data stay unseen unless they are passed to updateSectionItemCount.
		if (sectionItemCounts == null) {
			sectionItemCounts = new int[getSectionCount()];
			for (int i = 0; i < sectionItemCounts.length; i++) {
				sectionItemCounts[i] = getItemCountInSection(i);
			}
		}
		return sectionItemCounts[section];
	}

	private int getSectionCount() {
		if (sectionCount <= 0) {
			sectionCount = computeSectionCount();
		}
		return sectionCount;
	}

	/**
	 * Keeps the new item count of a section and rebinds that section's rows.
	 */
	protected void updateSectionItemCount(int section, int count) {
		int oldCount = getCachedItemCount(section);
		// Starts just past section 0's header, then adds each earlier section's items plus its
		// header. Example: with counts 3 and 2, updating section 1 gives first = 1 + 4 = 5.
		int first = 1;
		for (int i = 0; i < section; i++) {
			first += getCachedItemCount(i) + 1;
		}
		sectionItemCounts[section] = count;
		// Rows that exist before and after are rebound, then the extra rows are inserted or the
		// missing ones removed after them. Example: going from 2 to 4 items changes 2 rows and
		// inserts 2 at first + 2.
		notifyItemRangeChanged(first, Math.min(oldCount, count));
		if (count > oldCount) {
			notifyItemRangeInserted(first + oldCount, count - oldCount);
		} else if (count < oldCount) {
			notifyItemRangeRemoved(first + count, oldCount - count);
		}
	}

	protected abstract int computeSectionCount();
	protected abstract int getItemCountInSection(int section);

	protected CharSequence getSectionTitle(int section) {
		return null;
	}

	protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int item);
	protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);
	protected abstract int getItemViewTypeForItem(int section, int item);

	private static class HeaderViewHolder extends RecyclerView.ViewHolder {

		private TextView titleLabel;

		HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
			super(inflater.inflate(R.layout.recycler_view_cell_header, parent, false));
			titleLabel = itemView.findViewById(R.id.text_label);
		}

		void setTitle(CharSequence title) {
			titleLabel.setText(title);
		}
	}

	/**
	 * An item of -1 means the section header.
	 */
	private static class SectionPosition {
		int section;
		int item;
		SectionPosition(int section, int item) {
			this.item = item;
			this.section = section;
		}
	}

	// each section occupies one header position (item -1) followed by its items
	private SectionPosition sectionPosition(int itemPosition) {
		// One counter steps over headers and items alike. A position past the last row gives null.
		int itemCounter = 0;
		for (int section = 0; section < getSectionCount(); ++ section) {
			for (int item = -1; item < getCachedItemCount(section); ++item, ++itemCounter) {
				if (itemCounter == itemPosition) {
					return new SectionPosition(section, item);
				}
			}
		}
		return null;
	}

	@Override
	public int getItemCount() {
		int total = 0;
		for (int i = 0; i < getSectionCount(); ++ i) {
			// One row is added for each header, so a section with no items still shows its header.
			total += getCachedItemCount(i) + 1;
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		SectionPosition sectionPosition = sectionPosition(position);
		// The header view type is a resource id, so item view types from subclasses must not equal
		// it.
		return isHeaderPosition(sectionPosition) ? R.id.sectioned_adapter_view_type_header
				: getItemViewTypeForItem(sectionPosition.section, sectionPosition.item);
	}

	private boolean isHeaderPosition(SectionPosition sectionPosition) {
		return sectionPosition.item == -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SectionPosition sectionPosition = sectionPosition(position);

		if (isHeaderPosition(sectionPosition)) {
			// A header position bound to a holder of another type is left as it is.
			if (holder instanceof HeaderViewHolder) {
				HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
				// The default title is null.
				CharSequence title = getSectionTitle(sectionPosition.section);
				viewHolder.setTitle(title);
			}
		} else {
			onBindItemViewHolder(holder, sectionPosition.section, sectionPosition.item);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater li = LayoutInflater.from(parent.getContext());
		if (viewType == R.id.sectioned_adapter_view_type_header) {
			return new HeaderViewHolder(li, parent);
		}
		return onCreateItemViewHolder(li, parent, viewType);
	}

}
