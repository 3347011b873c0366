/*
 * Shows a search dialog whose text field starts with the "query" argument; its Search button
 * starts SearchActivity with the trimmed text. showSearch is showFeedSearch with no feed, so the
 * field starts empty. The dialog is added under the tag "search_dialog", which is how the tests
 * find it.
 */
package navigation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draleren.watchville.R;
import com.draleren.watchville.app.SearchActivity;

/**
 * Opens the search dialog; its query starts SearchActivity.
 */
public final class Navigator {

    /**
     * Only the static entry points are used, so the class is never instantiated.
     */
    private Navigator() {
    }

    public static void showSearch(FragmentManager fragmentManager) {
        showFeedSearch(fragmentManager, null);
    }

    /**
     * The field starts with the current query (a search feed's id is its query).
     */
    public static void showFeedSearch(FragmentManager fragmentManager, String feedId) {
        SearchDialog dialog = new SearchDialog();
        Bundle args = new Bundle();
        // A null feedId is stored as a null string, which the field later shows as empty text.
        args.putString("query", feedId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "search_dialog");
    }

    /**
     * A non-empty query starts SearchActivity; an empty one starts nothing.
     */
    public static class SearchDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The layout is inflated with no parent because AlertDialog supplies the container
            // through setView.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_search, null);
            final EditText queryField = view.findViewById(R.id.search_query);
            queryField.setText(getArguments().getString("query"));

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.search_dialog_title)
                    .setView(view)
                    .setPositiveButton(R.string.search_dialog_search, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Because the text is trimmed, a query of only spaces counts as empty
                            // and starts nothing; an empty query just lets the dialog close.
                            String query = queryField.getText().toString().trim();
                            if (!TextUtils.isEmpty(query)) {
                                SearchActivity.startSearch(getActivity(), query);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }
}
