/*
 * Hosts the main screen: a navigation drawer whose menu swaps the news feed or the time fragment
 * into the content container, or opens settings as a separate activity. selectedMenuId and
 * currentFragment together record which destination is showing. selectedMenuId is saved with
 * instance state, so a recreated activity keeps its restored fragment instead of building a new
 * one. Intents made by createNotificationIntent carry a card id. handleNotificationIntent, run on
 * a fresh launch and from onNewIntent, switches to the news feed and hands that card to it. A
 * fresh launch also shows the promo dialog and, when PlayServices is available, starts the
 * registration service.
 */
package com.draleren.watchville.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.draleren.watchville.R;
import com.draleren.watchville.gcm.GCMRegistrationService;

import app.content.Card;
import app.content.ContentDatabase;
import app.util.FacebookLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ui.PromoDialog;
import ui.TimeFragment;
import playservices.PlayServices;

public class MainActivity extends BaseActivity {

    /**
     * Stays View.NO_ID (-1) until the news or time item is shown, and only those two items ever
     * change it. selectMenuItem compares against it to tell whether a fragment swap is needed.
     */
    private int selectedMenuId = View.NO_ID;

    private DrawerLayout drawerLayout;
    /**
     * On a fresh launch this starts as null. After recreation it is the fragment the manager
     * restored. showFragment keeps it in step afterwards, and handleNotificationIntent reads it to
     * reach the news feed.
     */
    private Fragment currentFragment;
    /**
     * Looked up once in onCreate. It is the default destination and the item a notification
     * switches to.
     */
    private MenuItem newsItem;

    @Override
    public void onBackPressed() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shown on a fresh launch; after recreation the fragment manager restores it. Once the promo
     * has ended, the dialog is not cancelable and gets show_close_button set to false, so back or
     * an outside touch won't dismiss it.
     */
    private void showPromoDialog() {
        PromoDialog newFragment = new PromoDialog();

        // Evaluated on each call against the current clock, so cancelability and the close-button
        // flag could differ only if the end instant falls between the two calls.
        newFragment.setCancelable(isPromoActive());

        Bundle bundle = new Bundle();
        bundle.putBoolean("show_close_button", isPromoActive());
        newFragment.setArguments(bundle);

        // Shown under an empty tag, so nothing here looks the dialog up again by tag.
        newFragment.show(getSupportFragmentManager(), "");
    }

    private void closeDrawer() {
        if (this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Return true if promo is active
     *
     * @return whether the promo end date is still in the future
     */
    private Boolean isPromoActive() {
        // SimpleDateFormat parses into the device's default time zone at midnight. The promo
        // therefore ends at the start of the end day in local time, and after() is strict, so it
        // is inactive from that instant on.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");

        Date promoEndDate = null;
        try {
            promoEndDate = formatter.parse("10/31/2022");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        return promoEndDate.after(currentDate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            showPromoDialog();
        }

        this.drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation);
        this.newsItem = navigationView.getMenu().findItem(R.id.menu_item_news);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                selectMenuItem(menuItem);
                return true;
            }
        });

        Context context = getApplicationContext();
        // Runs only on first creation, not on recreation. It uses the application context, so the
        // service start does not depend on this activity instance.
        if (savedInstanceState == null && PlayServices.isAvailable(this)) {
            GCMRegistrationService.start(context);
        }

        // Returns null on a fresh launch because no transaction has run yet. After recreation it
        // finds the restored fragment.
        this.currentFragment = getSupportFragmentManager().findFragmentById(R.id.content);

        MenuItem menuItem = null;
        if (savedInstanceState != null) {
            this.selectedMenuId = savedInstanceState.getInt("watchville:state:selected_view");
            // Resource ids are positive, so this skips the NO_ID value (-1). For example, a saved
            // id for the time item makes selectMenuItem hit its early exit, which keeps the
            // restored TimeFragment. A saved -1 instead falls back to newsItem and creates a fresh
            // NewsFeedFragment.
            if (this.selectedMenuId > 0) {
                menuItem = navigationView.getMenu().findItem(this.selectedMenuId);
            }
        }

        // Display the news feed by default
        selectMenuItem(menuItem != null ? menuItem : this.newsItem);

        // Handle initial notification; a recreated activity has handled it already
        if (savedInstanceState == null) {
            handleNotificationIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the fragment destination. Opening settings never changes the id, so the item
        // shown before settings is what gets restored.
        outState.putInt("watchville:state:selected_view", this.selectedMenuId);
    }

    /**
     * Needs onCreate to have run, because it uses drawerLayout directly. LOCK_MODE_LOCKED_CLOSED
     * keeps the drawer shut and blocks the edge swipe.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (enabled) {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void selectMenuItem(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Selecting the destination already showing keeps the current fragment. It only re-checks
        // the item and closes the drawer.
        if (this.selectedMenuId == id) {
            // early exit
            menuItem.setChecked(true);
            closeDrawer();
            return;
        }

        // Handle navigation view item clicks here.
        switch (id) {
            case R.id.menu_item_news:
                selectedMenuId = id;
                showFragment(new NewsFeedFragment());
                menuItem.setChecked(true);
                break;
            case R.id.menu_item_time:
                selectedMenuId = id;
                showFragment(new TimeFragment());
                menuItem.setChecked(true);
                break;
            // Settings runs as its own activity. It leaves selectedMenuId and the checked item
            // unchanged, so the previous fragment stays the active destination. Ids with no case
            // here only close the drawer.
            case R.id.menu_item_settings:
                SettingsActivity.start(this);
                break;
        }

        closeDrawer();
    }

    private void handleNotificationIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()
                && extras.getBoolean("watchville:extra:notification", false)) {
            String type = intent.getStringExtra("watchville:extra:type");
            String cardId = intent.getStringExtra("watchville:extra:card_id");

            // Notifications with no card id are ignored. So is a card the local database doesn't
            // hold as a PostCard; instanceof is also false for null.
            if (TextUtils.isEmpty(cardId)) {
                return;
            }

            ContentDatabase database = ContentDatabase.getInstance(this);
            Card card = database.loadCard(cardId);
            if (!(card instanceof Card.PostCard)) {
                return;
            }

            // The event is logged before navigation, using the loaded card's id rather than the
            // raw extra.
            FacebookLogger.logOpenedRemoteNotification(this, type, card.getId());

            // Either hits the early exit when the news feed is already showing, or replaces the
            // content with a new NewsFeedFragment. In both cases currentFragment ends up pointing
            // at the fragment that then gets the article.
            selectMenuItem(this.newsItem);

            if (this.currentFragment instanceof NewsFeedFragment) {
                NewsFeedFragment feedFragment = (NewsFeedFragment) this.currentFragment;
                feedFragment.displayArticle(card, false);
            }
        }
    }

    public static PendingIntent createNotificationIntent(Context context,
                                                         String type,
                                                         Card card) {
        Intent intent = new Intent(context, MainActivity.class);
        // A per-card data URI makes intents for different cards differ under Intent.filterEquals,
        // which ignores extras. Otherwise, with request code 0, getActivity would hand back one
        // shared PendingIntent carrying the first card's extras.
        Uri uri = Uri.parse("watchville://card/" + card.getId());
        intent.setData(uri);
        intent.putExtra("watchville:extra:card_id", card.getId());
        intent.putExtra("watchville:extra:notification", true);
        intent.putExtra("watchville:extra:type", type);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private void showFragment(Fragment fragment) {
        this.currentFragment = fragment;
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(R.id.content, fragment)
                .commit();
        // Runs the replace at once, so the new fragment is attached before
        // handleNotificationIntent calls displayArticle on it.
        manager.executePendingTransactions();
    }

    /**
     * Like onBackPressed, this reads only the start-edge drawer, so it needs drawerLayout to be
     * set.
     */
    public void toggleDrawer() {
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
