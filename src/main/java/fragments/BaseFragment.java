package fragments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import navigation.BackHandler;

/**
 * Base for the app's fragments: sets the title on the activity and takes part in back handling.
 */
public class BaseFragment extends Fragment implements BackHandler {

    protected AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    protected void setTitle(CharSequence title) {
        getActivity().setTitle(title);
    }

    /**
     * @return false when the fragment handled the back press itself
     */
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean allowBackPressed() {
        return onBackPressed();
    }
}
