/*
 * Abstract fragment that shows a list of cards in a master pane. When a card with an in-app web
 * action is picked, its page opens in a detail pane that slides in over the list on phones or sits
 * beside it on tablets. Every selection goes through displayArticle. It records a click unless
 * restoring, then dispatches on the card's action type: web articles load into the WebContentView,
 * while external URLs, native links and digest signups hand off elsewhere and clear the current
 * article. currentArticle is the shared state behind back and up handling, the title, and the
 * visibility of the share and search items. Its id is saved with the instance state and reloaded
 * in onCreate, so that onViewCreated can redisplay it. Subclasses supply the source name and the
 * search action, and feed the list through setCards and setRefreshing.
 */
package com.draleren.watchville.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cards.InfiniteScrollRecyclerView;
import app.content.Card;
import app.content.Card.Action;
import app.content.Card.ArticleWebAction;
import app.content.Card.DigestAction;
import app.content.Card.ExternalWebAction;
import app.content.Card.NativeAction;
import app.content.Card.PostCard;
import app.content.ContentDatabase;
import app.ui.CardListView;
import app.ui.WebContentView;
import app.util.FacebookLogger;
import app.common.IntentUtils;

import com.draleren.watchville.R;

import anim.AnimationListener;

import fragments.BaseFragment;
import fragments.DigestSignupDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ArticleListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        InfiniteScrollRecyclerView.OnLoadMoreListener,
        CardListView.ArticleSelectedListener,
        CardListView.CardVisibilityListener {

    /**
     * Holds the web view. It is null between onDestroyView and the next onViewCreated, which is
     * why the animation listeners and the show and hide methods check it first.
     */
    private ViewGroup detailView;
    /**
     * Because the instance is retained, the card list and web view outlive the fragment's views.
     * Each is created once and re-added to the new containers in onViewCreated.
     */
    private CardListView cardsView;
    private WebContentView webView;
    private ViewGroup masterView;
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * The card whose detail is on screen, or null. The non-web action handlers set it back to null
     * right after dispatch.
     */
    private Card currentArticle;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, so every visibility update checks
     * them first.
     */
    private MenuItem shareMenuItem;
    private MenuItem searchMenuItem;
    /**
     * True when the layout's parent container is a LinearLayout, meaning list and detail are shown
     * side by side.
     */
    private boolean tabletLayout;
    /**
     * Ids that were reported visible last time, so onCardsVisible reports only ids that are newly
     * visible. It is null before the first report.
     */
    private Set<String> cardIds;

    public ArticleListFragment() {
        // Retaining the instance keeps the card list and the web view, with its loaded page,
        // across configuration changes.
        setRetainInstance(true);
    }

    protected abstract String getSourceName();

    protected abstract void onSearchSelected();

    protected CardListView getCardsView() {
        return cardsView;
    }

    protected WebContentView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(getSourceName());

        FragmentActivity context = getActivity();
        // The slide-in makes the pane visible as it starts, so it can be seen moving. The
        // slide-out (below) hides the pane only when it ends, so it stays visible during the
        // motion.
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.everest_slide_in_right);
        enterAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
                if (detailView != null) {
                    detailView.setVisibility(View.VISIBLE);
                }
            }
        });

        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.everest_slide_out_right);
        exitAnimation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (detailView != null) {
                    detailView.setVisibility(View.GONE);
                }
            }
        });

        // A retained instance skips onCreate on configuration changes, so a saved id arrives here
        // only for a fresh instance, for example after the process was killed.
        if (savedInstanceState != null) {
            ContentDatabase contentDb = ContentDatabase.getInstance(context);
            String articleId = savedInstanceState.getString("watchville:state:article");
            // A missing or empty id leaves currentArticle null, so onViewCreated hides the detail
            // pane.
            if (!TextUtils.isEmpty(articleId)) {
                currentArticle = contentDb.loadCard(articleId);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_news, menu);

        // Initial visibility follows currentArticle, which may already be set from restored state
        // or an earlier selection.
        shareMenuItem = menu.findItem(R.id.menu_item_share);
        shareMenuItem.setVisible(hasShareUrl());

        searchMenuItem = menu.findItem(R.id.menu_item_search);
        searchMenuItem.setVisible(canSearch());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getActivity();
        Resources res = context.getResources();

        masterView = view.findViewById(R.id.master_view);
        detailView = view.findViewById(R.id.detail_view);

        // On a retained instance the existing views are reused. Listeners and the grid flag are
        // still applied on every call.
        if (cardsView == null) {
            cardsView = new CardListView(context);
        }

        cardsView.setOnRefreshListener(this);
        cardsView.setInfiniteScrollingListener(this);
        cardsView.setOnArticleSelectedListener(this);
        cardsView.setCardVisibilityListener(this);
        // Grid or list is chosen by a resource boolean, so it can differ between configurations.
        cardsView.setUseGridLayout(res.getBoolean(R.bool.articleGridLayout));

        if (webView == null) {
            webView = new WebContentView(context);
        }

        View parentView = view.findViewById(R.id.parent_container);
        // Tablet mode is inferred from the type of the parent container in the inflated layout,
        // not from screen size.
        tabletLayout = parentView instanceof LinearLayout;

        // Both views are attached before displayArticle or hideDetailView below touch the detail
        // pane.
        addCardsView(context, masterView);
        addWebView(context, detailView);

        // An article set before the view existed (a notification) or restored was reported then.
        // Restoring skips view reporting, reloading a retained web view and the slide animation, so
        // neither counts a second view.
        if (currentArticle != null) {
            displayArticle(currentArticle, true);
        } else {
            hideDetailView(false);
        }
    }

    @Override
    public void onDestroyView() {
        // The retained views are detached from the old containers. Android refuses to add a view
        // that still has a parent, so the next onViewCreated could not attach them otherwise.
        if (masterView != null) {
            masterView.removeAllViews();
            masterView = null;
        }
        if (detailView != null) {
            detailView.removeAllViews();
            detailView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            return onUpPressed();
        }
        if (itemId == R.id.menu_item_search) {
            onSearchSelected();
            return true;
        }
        if (itemId == R.id.menu_item_share) {
            onShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseWeb();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeWeb();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved, and onCreate reloads the card from ContentDatabase.
        if (currentArticle != null) {
            outState.putString("watchville:state:article", currentArticle.getId());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true and changes nothing when no article is open, or on tablets where the detail
        // stays beside the list. Otherwise it closes the detail and returns false.
        if (currentArticle == null || isTabletLayout()) {
            return true;
        }

        // These steps match the phone branch of onUpPressed: animated hide, drawer re-enabled,
        // article cleared, and title reset to the source name.
        hideDetailView(true);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDrawerEnabled(true);
        }

        currentArticle = null;
        setTitle(getSourceName());

        return false;
    }

    @Override
    public void onArticleSelected(Card article) {
        displayArticle(article, false);
    }

    /**
     * restoring=true skips the click report, keeps a retained web view's page and places the pane
     * without animation. The non-web handlers then only clear currentArticle.
     */
    public void displayArticle(Card article, boolean restoring) {
        // Set before dispatch so that the handlers and updateMenuItems see the new card. The
        // non-web handlers null it again.
        this.currentArticle = article;
        if (!restoring) {
            recordArticleView(article);
        }

        Action action = article.getAction();
        if (action instanceof ArticleWebAction) {
            showArticle((ArticleWebAction) action, restoring);
        } else if (action instanceof ExternalWebAction) {
            onUrlArticle((ExternalWebAction) action, restoring);
        } else if (action instanceof DigestAction) {
            onDigestArticle(article, (DigestAction) action, restoring);
        } else if (action instanceof NativeAction) {
            onIntentArticle((NativeAction) action, restoring);
        }

        // Runs after dispatch, so share appears only if currentArticle is still a web article with
        // a share URL. For example, after an external-URL card currentArticle is null, so share is
        // hidden and search is shown.
        updateMenuItems();
    }

    protected void onDigestArticle(Card card, DigestAction action, boolean restoring) {
        // A digest card opens a signup dialog instead of the detail pane, so it is not kept as the
        // current article. The dialog is not reopened when restoring.
        this.currentArticle = null;
        if (!restoring) {
            DigestSignupDialog.newInstance(card.getTitle(), card.getText())
                    .show(getFragmentManager(), "digest_signup_dialog");
        }
    }

    protected void onUrlArticle(ExternalWebAction action, boolean restoring) {
        this.currentArticle = null;
        if (!restoring) {
            String url = action.getUrl();
            // An empty URL opens nothing. currentArticle has already been cleared either way.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    protected void onIntentArticle(NativeAction action, boolean restoring) {
        this.currentArticle = null;
        if (!restoring) {
            String url = action.getAndroidUrl();
            // The native link opens only when IntentUtils.canResolve reports something that can
            // handle it.
            if (IntentUtils.canResolve(getActivity(), url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    @Override
    public void onCardsVisible(Set<String> cardIds) {
        FragmentActivity activity = getActivity();
        // Example: if the previous set was {a, b} and now {b, c} is visible, only {c} is reported.
        // On the first call the whole set is reported.
        if (this.cardIds != null) {
            // The set is copied so that removing already-seen ids leaves the caller's set
            // unchanged.
            Set<String> newCardIds = new HashSet<String>(cardIds);
            newCardIds.removeAll(this.cardIds);
            CardEventService.reportViews(activity, newCardIds);
        } else {
            CardEventService.reportViews(activity, cardIds);
        }

        this.cardIds = cardIds;
    }

    protected void setCards(List<String> cardIds) {
        // Before the first onViewCreated cardsView is null and the ids are dropped.
        if (cardsView != null) {
            cardsView.setCards(cardIds);
        }
    }

    protected void setRefreshing(boolean refreshing) {
        if (cardsView != null) {
            cardsView.setRefreshing(refreshing);
        }
    }

    protected boolean isTabletLayout() {
        return tabletLayout;
    }

    protected void showArticle(ArticleWebAction action, boolean restoring) {
        FragmentActivity activity = getActivity();

        // When restoring, a retained web view still shows its page, so only a new one (after the
        // process was killed) gets the URL.
        if (webView != null && (!restoring || webView.getURL() == null)) {
            webView.setURL(action.getUrl());
        }

        // On tablets the list stays visible, so the title remains the source name. On phones the
        // detail covers the list, so the title becomes the article's and the drawer is disabled.
        if (isTabletLayout()) {
            setTitle(getSourceName());
        } else {
            setTitle(action.getTitle());
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setDrawerEnabled(false);
            }
        }

        // The pane animates only for a fresh selection; when restoring it is placed directly.
        showDetailView(!restoring);
    }

    private void showDetailView(boolean animate) {
        if (shareMenuItem != null) {
            // Share is shown unconditionally here. displayArticle's later updateMenuItems call
            // corrects it from hasShareUrl.
            shareMenuItem.setVisible(true);
        }
        if (searchMenuItem != null) {
            // While the detail is open, search stays available only on tablets.
            searchMenuItem.setVisible(isTabletLayout());
        }
        if (webView != null) {
            // Web content resumes as it becomes visible, and hideDetailView pauses it.
            webView.resumeWeb();
        }

        if (detailView != null) {
            if (isTabletLayout()) {
                detailView.setVisibility(View.VISIBLE);
            } else if (animate) {
                // Clearing first stops a still-running slide-out, whose end listener would
                // otherwise hide the pane.
                detailView.clearAnimation();
                detailView.startAnimation(enterAnimation);
            } else {
                // Without animation the pane is moved back to x=0, undoing the off-screen shift a
                // non-animated hide applies.
                detailView.setX(0);
                detailView.setVisibility(View.VISIBLE);
            }
            // The hooks fire whenever the pane exists, on tablets as well as phones.
            onDetailShown(animate);
        }
    }

    private void hideDetailView(boolean animate) {
        if (shareMenuItem != null) {
            shareMenuItem.setVisible(false);
        }
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
        }
        if (webView != null) {
            webView.pauseWeb();
        }

        if (detailView != null) {
            if (isTabletLayout()) {
                detailView.setVisibility(View.GONE);
            } else if (animate) {
                // The exit animation's listener sets the pane to GONE when it ends.
                detailView.startAnimation(exitAnimation);
            } else {
                // The pane is shifted right by its own width. Before the first layout getWidth()
                // is 0, so at that point it is only hidden.
                detailView.setX(detailView.getWidth());
                detailView.setVisibility(View.GONE);
            }
            onDetailHidden(animate);
        }
    }

    /**
     * With no article open, or on tablets, up toggles the drawer. Otherwise it closes the detail
     * as onBackPressed does. It always reports the item as handled.
     */
    protected boolean onUpPressed() {
        if (currentArticle == null || isTabletLayout()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).toggleDrawer();
            }
        } else {
            hideDetailView(true);
            FragmentActivity activity = getActivity();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).setDrawerEnabled(true);
            }

            currentArticle = null;
            setTitle(getSourceName());
        }
        return true;
    }

    // Hook for subclasses, called after the detail view is shown.
    protected void onDetailShown(boolean animation) {
    }

    // Hook for subclasses, called after the detail view is hidden.
    protected void onDetailHidden(boolean animation) {
    }

    private void updateMenuItems() {
        if (shareMenuItem != null) {
            shareMenuItem.setVisible(hasShareUrl());
        }
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(canSearch());
        }
    }

    /**
     * Search is always offered on tablets. On phones it is offered only when no article is open.
     */
    protected boolean canSearch() {
        return isTabletLayout() || currentArticle == null;
    }

    /**
     * True only for a current article with an in-app web action and a non-empty share URL.
     */
    protected boolean hasShareUrl() {
        if (currentArticle != null) {
            Action action = currentArticle.getAction();
            if (action instanceof ArticleWebAction) {
                return !TextUtils.isEmpty(((ArticleWebAction) action).getShareUrl());
            }
        }
        return false;
    }

    protected void onShare() {
        // Any PostCard is logged as shared. The chooser opens only when its web action has a
        // non-empty share URL, which is sent as plain text.
        if (currentArticle instanceof PostCard) {
            PostCard post = (PostCard) currentArticle;
            FacebookLogger.logSharedItem(getContext(), "Article", String.valueOf(post.getId()));

            Action action = post.getAction();
            if (action instanceof ArticleWebAction) {
                String articleUrl = ((ArticleWebAction) action).getShareUrl();
                if (!TextUtils.isEmpty(articleUrl)) {
                    ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());
                    intentBuilder.setType("text/plain");
                    intentBuilder.setText(articleUrl);
                    intentBuilder.setChooserTitle(R.string.share_article_chooser_title);
                    intentBuilder.startChooser();
                }
            }
        }
    }

    /**
     * Subclasses may override these to place the views differently. Here the web view fills its
     * container.
     */
    protected void addWebView(Context context, ViewGroup parentView) {
        parentView.addView(getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void addCardsView(Context context, ViewGroup parentView) {
        // Zero height with weight 1 lets the list take the space left in a vertical LinearLayout
        // container.
        parentView.addView(getCardsView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Every fresh selection reports a click to CardEventService, and PostCards are also logged as
     * content views.
     */
    private void recordArticleView(Card article) {
        CardEventService.reportClick(getActivity(), article.getId());
        if (article instanceof PostCard) {
            FacebookLogger.logContentView(getContext(), "Article", String.valueOf(article.getId()));
        }
    }

}
