/*
 * Robolectric tests of MainActivity's first start: the drawer's three items with News checked, the
 * news feed as the content fragment, and a promo dialog that shows and cannot be dismissed. A
 * second test checks that exactly one such dialog remains after the activity is recreated. Both
 * tests find the dialogs through promos, which filters the activity's fragment manager.
 */
package com.draleren.watchville.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draleren.watchville.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() {
        // ensureStarted returns at once when the server already runs, so other test classes may
        // have started it first.
        ApiServer.ensureStarted();
    }

    @Test
    public void startShowsDrawerNewsFeedAndTheEndedPromo() {
        // setup() runs the activity through create, start and resume, so the drawer and fragments
        // exist when the checks run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
        assertEquals("News", menu.getItem(0).getTitle().toString());
        assertEquals("Time", menu.getItem(1).getTitle().toString());
        assertEquals("Settings", menu.getItem(2).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_item_news).isChecked());

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof NewsFeedFragment);

        // get(0) throws IndexOutOfBoundsException when no promo dialog was added, which fails the
        // test.
        DialogFragment promo = promos(activity).get(0);
        assertTrue(promo.getDialog().isShowing());
        assertFalse(promo.isCancelable());
        // A hidden close button together with isCancelable false means the user has no way to
        // dismiss the promo.
        assertEquals(View.GONE, promo.getView().findViewById(R.id.close_button).getVisibility());
    }

    private static List<DialogFragment> promos(MainActivity activity) {
        List<DialogFragment> promos = new ArrayList<>();
        // getFragments lists only the fragments added directly to the activity's manager, so a
        // promo added as a child fragment would not be found.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ui.PromoDialog) {
                promos.add((DialogFragment) fragment);
            }
        }
        return promos;
    }

    @Test
    public void recreationKeepsOnePromoDialog() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate destroys the activity and builds a new one that restores its fragments; a promo
        // added again on top of the restored one would make the count 2.
        controller.recreate();

        List<DialogFragment> promos = promos(controller.get());
        assertEquals(1, promos.size());
        assertFalse(promos.get(0).isCancelable());
    }
}
