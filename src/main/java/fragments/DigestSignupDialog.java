/*
 * Shows a plain alert dialog with a title and message passed in as fragment arguments, so both
 * survive the fragment being recreated. Create it only through newInstance, because onCreateDialog
 * reads the arguments without a null check.
 */
package fragments;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows a digest card's title and text.
 */
public class DigestSignupDialog extends DialogFragment {

    public static DigestSignupDialog newInstance(String title, String text) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", text);
        DigestSignupDialog dialog = new DigestSignupDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("text"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
