/*
 * Inflates the promo layout as the dialog's content and wires its close button. The
 * "show_close_button" argument decides whether the button is shown; missing arguments or a missing
 * key hide it.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.draleren.watchville.R;

/**
 * Shows the promo title and message; the close button is shown only when the
 * "show_close_button" argument is true.
 */
public class PromoDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_promo, container, false);

        Bundle arguments = getArguments();
        boolean showCloseButton = arguments != null && arguments.getBoolean("show_close_button", false);

        View closeButton = view.findViewById(R.id.close_button);
        // GONE rather than INVISIBLE, so a hidden button takes no room in the layout.
        closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        // The listener is attached in both cases, but a GONE view receives no clicks, so dismissal
        // by button only happens when it is shown.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
