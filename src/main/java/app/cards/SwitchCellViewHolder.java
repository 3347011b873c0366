/*
 * A text cell with a switch. Taps on the switch are passed to an optional checked-change listener,
 * while setChecked changes the switch without telling that listener, so rebinding a recycled row
 * does not fire it. The suppressListener flag, shared by setChecked and the switch's own callback,
 * makes this work.
 */
package app.cards;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.draleren.watchville.R;

public class SwitchCellViewHolder extends TextCellViewHolder implements Checkable {

	private SwitchCompat switchView;
	private CompoundButton.OnCheckedChangeListener checkedListener;
	private boolean suppressListener;

	public SwitchCellViewHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater.inflate(R.layout.recycler_view_cell_switch, parent, false));
		switchView = itemView.findViewById(R.id.switch_view);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!suppressListener && checkedListener != null) {
					checkedListener.onCheckedChanged(buttonView, isChecked);
				}
			}
		});
	}

	// changes the state without notifying the checked listener
	@Override
	public void setChecked(boolean checked) {
		this.suppressListener = true;
		// The switch calls its listener during setChecked, while the flag is still true, so the
		// callback drops the event.
		this.switchView.setChecked(checked);
		this.suppressListener = false;
	}

	public void setSwitchEnabled(boolean enabled) {
		switchView.setEnabled(enabled);
	}

	public void setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
		this.checkedListener = checkedListener;
	}

	@Override
	public boolean isChecked() {
		return switchView.isChecked();
	}

	@Override
	public void toggle() {
		// Toggling goes through the switch with the flag clear, so the listener is notified.
		switchView.toggle();
	}
}
