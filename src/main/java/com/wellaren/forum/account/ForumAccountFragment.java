/*
 * Shows a forum module's account screen as two cards, one with account actions and one with forum
 * info, plus search and refresh items in the action bar. onActivityCreated reads the module id,
 * looks up the shared Account and starts LoadCardsTask. That task loads the forum config and the
 * user when they are missing, then builds both cards from the account state, reveals them,
 * rebuilds the menu and fades out the progress bar. Each load builds new cards, so the rows always
 * follow the latest account state. Row taps open the matching forum activity with the module id,
 * while sign-out clears the local user and stored credentials and starts LogoutTask to end the
 * server session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.Account;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.travel.and.fun.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search listener: submitting a query opens the search screen, and the other
 * callbacks return false so the SearchView keeps its default handling. The account field is read
 * by both card classes and by the tasks, so the rows they build follow whatever state the last
 * load or sign-out left in it.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Taken from the activity's application context in onCreate, and every later step uses it, so
     * nothing here may run before onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Set only when the menu is built; onQueryTextSubmit collapses it, and that callback is only
     * wired in the same branch that makes the item visible.
     */
    protected MenuItem searchItem = null;
    private SearchView searchView;
    /**
     * Read from the fragment arguments and passed as ARG_MODULE_ID to every activity this screen
     * opens.
     */
    protected long moduleId;
    /**
     * Looked up in onActivityCreated; sign-out sets its user field to null in place, so cards
     * built afterwards see the signed-out state.
     */
    private Account account;
    /**
     * Kept so the refresh button can check whether the last load has finished before starting
     * another.
     */
    private LoadCardsTask loadTask;
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    /**
     * Android recreates fragments through a public no-argument constructor, so the module id
     * arrives through the arguments instead.
     */
    public ForumAccountFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called for the fragment and neither the
        // search item nor the refresh item appears.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The match is exact, so any other value, "dark" included, picks the light layout; the
        // card item layouts and header title colors below use the same test.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is missing, so a fragment created without
        // ARG_MODULE_ID works on module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumManager.getAccount(moduleId);

        // Found through the activity's view tree; both cards stay hidden until LoadCardsTask has
        // built their contents, so an empty card never shows.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Only the first load starts here; the refresh item and onActivityResult start later ones.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    /**
     * Runs fetchAccount as its background step and then builds both cards from the account state;
     * onPreExecute shows the progress bar first and onPostExecute fades it out at the end.
     */
    private class LoadCardsTask extends BackgroundTask {
        @Override
        protected void onPostExecute(Object result) {
            // The fragment may have been detached while loading, and getString and getActivity
            // would then fail, so nothing is built in that case.
            if (ForumAccountFragment.this.isAdded()) {
                /* CARDS */
                // Create a Card
                AccountCard card = new AccountCard(appContext);
                card.w();

                // Set card in the cardView
                // A view that already holds a card, from an earlier load or a refresh, takes the
                // new card through a() instead of setCard().
                if (accountCard.getCard() == null)
                    accountCard.setCard(card);
                else
                    accountCard.a(card);
                // Made visible only after the card is set, so the user never sees the card view
                // empty.
                accountCard.setVisibility(View.VISIBLE);

                // Create a Card
                ForumInfoCard infoCard = new ForumInfoCard(appContext);
                infoCard.w();

                // Set card in the cardView
                if (forumCard.getCard() == null)
                    forumCard.setCard(infoCard);
                else
                    forumCard.a(infoCard);
                forumCard.setVisibility(View.VISIBLE);

                // The search item depends on the loaded config and user: make the menu again.
                getActivity().supportInvalidateOptionsMenu();

                /* PROGRESS BAR */
                try {
                    // getView() is null once the view is gone; the bar is then left alone and any
                    // failure in the fade is logged instead of thrown.
                    if (getView() != null) {
                        // hide progress bar with a nice animation
                        final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        // A view animation does not change visibility, so ProgressHideListener
                        // sets the bar to GONE when the fade ends; without it the bar would show
                        // again at full opacity.
                        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        animation.setAnimationListener(new ProgressHideListener(progressBar));                        
                        progressBar.startAnimation(animation);
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }
            }
        }

        @Override
        protected Object doInBackground() {
            // fetchAccount returns false on any error, but onPostExecute builds the cards either
            // way, from whatever config and user did load.
            return fetchAccount();
        }

        private Boolean fetchAccount() {
            try {
                // Each part is fetched only while it is missing, so a refresh after a full load
                // does not fetch the config or the user again; the config is loaded before the
                // user.
                if (account.forumConfig == null)
                    appContext.forumManager.loadForumConfig(moduleId);
                if (account.user == null) {
                	// Use the saved credentials when none are set yet
                	if (appContext.forumManager.hasCredentials() == false){
                        // Sign-out stores null for both values, so after a sign-out this passes a
                        // null username and password to setCredentials unless the manager already
                        // has credentials.
                        String username = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.setCredentials(username, password);
                	}
                    appContext.forumManager.loadUser(moduleId);
                }

                return true;
            } catch (Exception ex) {
                // Any failure in config, credentials or user loading ends up here, and the
                // remaining steps of the try are skipped.
                ExceptionLogger.log(ex);
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // getView() is null before the view exists; the resulting exception is caught and
            // logged, and the bar keeps the visibility its layout gives it.
            try {
                // show progress bar initially
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {

        }

    }

    /**
     * Holds the bar so it can be hidden once the fade-out ends; the start and repeat callbacks
     * need no action.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            // Both items come from forum_browse_option_menu; if either were missing, the
            // NullPointerException would be caught by the outer catch.
            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            
            // Search appears only when the forum allows guest search or the user is signed in, and
            // only inside MainActivity; for example a guest on a forum without guest search gets
            // no search item. The icon colors are set only in the branch that shows the item.
            if (account.canGuestSearch() || account.isSignedIn()) {
                // Search
                if (this.getActivity() instanceof MainActivity) {
                    searchItem.setVisible(true);
                    searchView = (SearchView) searchItem.getActionView();

                    // Setup failures are logged here so the icon tinting below still runs.
                    try {
                        searchView.setIconifiedByDefault(true);
                        searchView.setQueryHint(getString(R.string.search_hint));

                        SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                        if (null != searchManager) {
                            // Uses the searchable configuration declared for the host activity's
                            // component.
                            SearchableInfo searchable = searchManager.getSearchableInfo(getActivity().getComponentName());
                            searchView.setSearchableInfo(searchable);
                        }
                        // Registering the fragment routes submit, text change and close to the
                        // three callbacks below.
                        searchView.setOnQueryTextListener(this);
                        searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }
                 // Set icon color
                    int color = Color.parseColor(appContext.config.theme.ActionBarBgColor);
                    int colorSelected = ColorUtils.contrastColor(color);
                    // Only an exact Color.WHITE from contrastColor selects the white icons; any
                    // other result picks the black ones.
                    if (colorSelected == Color.WHITE) {
                    	refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        searchItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                    	refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        searchItem.setIcon(R.drawable.ic_search_black_24dp);
                    }

                } else {
                    searchItem.setVisible(false);
                }
            } else {
                searchItem.setVisible(false);
            }

        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // Refresh
            if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                loadTask = new LoadCardsTask();
                loadTask.execute();
            }
            break;
        }

        // Every item, the refresh item included, is still passed to the superclass, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with request code 111 reloads the cards whatever the result code, and unlike
        // the refresh item it does not check for a running task.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView clear and iconify itself as usual.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Started from the application context rather than the activity, with the module id and
        // the raw query text.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        
        // Collapsing the item closes the search field after the query is handed off; returning
        // true tells the SearchView that the submit was handled here.
        searchItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView; nothing is filtered while the
        // user types.
        return false;
    }

    /**
     * Forum info card: c() builds its rows from the account state, a(item, view) binds each row to
     * the item layout chosen by d(), and a() makes the header.
     */
    public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public ForumInfoCard(Context context) {
            super(context);
        }

        /**
         * A new list is made on each c() call, so rows do not pile up when the card is rebuilt.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            boolean canSeeMembers = false;
            // People shows only when the forum config is loaded, the account is not restricted,
            // and either the config sets membersVisible to "1" or the user is signed in. For
            // example a guest with membersVisible "0" gets only Statistics, and so does a
            // signed-in restricted user.
            if (account.forumConfig != null && (!account.isRestricted())
                    && ((account.forumConfig.membersVisible != null && account.forumConfig.membersVisible.equals("1")) || account.isSignedIn()))
                canSeeMembers = true;
            if (canSeeMembers == true) {
                // People item
                ForumInfoItem item0 = new ForumInfoItem(this);
                item0.title = getString(R.string.people);
                item0.action = "PEOPLE";
                item0.iconRes = (R.drawable.ic_group_grey600_48dp);
                items.add(item0);
            }
            
            // Statistics item
            ForumInfoItem item1 = new ForumInfoItem(this);
            item1.title = getString(R.string.statistics);
            item1.action = "STATISTICS";
            item1.iconRes = (R.drawable.ic_view_list_grey600_18dp);
            items.add(item1);

            return items;
        }

        @Override
        public int d() {
            // Uses the same exact-match theme test as onCreateView.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            ForumInfoHeader header = new ForumInfoHeader(v);
            // A is what the header's a(view) writes into the title view; avatarUrl is left unset
            // here, so this header's icon view is hidden when it is bound.
            header.A = getString(R.string.forum);
            return header;
        }

        public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
            public ForumInfoHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public String avatarUrl;

            /**
             * Binds the avatar and the title into the header view; both views are looked up and
             * may be absent, in which case that part is simply skipped.
             */
            @Override
            public void a(View view) {
                if (view == null)
                    return;

                // Set Card Avatar
                SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (avatarView != null) {
                    // An empty or null URL hides the icon entirely instead of leaving a blank
                    // space.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarView.setVisibility(View.GONE);
                    } else {
                        // load with fresco
                        try {
                            avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                                    .a(avatarView.getController()).c());
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                    }
                }
                // Set card title
                TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                if (mTitleView != null) {
                    mTitleView.setText(A);

                    if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                        mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * Each row carries a label, an optional value, an icon resource and an action string; the
         * click handler set in the constructor dispatches on that string.
         */
        public final class ForumInfoItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow) {
                        // The tapped row is cast back to this class; rows built by c() carry
                        // either PEOPLE or STATISTICS, and each opens its activity with the module
                        // id.
                        ForumInfoItem itemInfo = (ForumInfoItem) cardRow;
                        if (itemInfo.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemInfo.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }

            public String title;
            /**
             * No row built in this card sets value, so the value label is set to empty text.
             */
            public String value;
            public int iconRes;
            public String action;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item, View view) {
            // Assumes the item layout has row_label, row_value and icon; a layout without one of
            // them would throw here.
            TextView row = (TextView) view.findViewById(R.id.row_label);
            TextView val = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumInfoItem info = (ForumInfoItem) item;
            row.setText(info.title);
            val.setText(info.value);

            // Icon
            icon.setImageResource(info.iconRes);
            // Every row icon gets the same blue tint at alpha 200 of 255, whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }
    }

    /**
     * Account card, built the same way as ForumInfoCard, but its rows and header depend on whether
     * the user is signed in.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public AccountCard(Context context) {
            super(context);
        }

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        @Override
        protected void b() {
            a(false);
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // A new list is made on each call, so a rebuild after sign-in or sign-out replaces the
            // old rows.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            
            // Guest rows come in this order: Sign in, then Sign up if registrationEnabled is "1";
            // a guest on a forum with registration off sees only Sign in.
            if (!account.isSignedIn()) {
                // Sign-in item
                AccountItem item0 = new AccountItem(this);
                item0.title = getString(R.string.sign_in);
                item0.action = "SIGNIN";
                item0.iconRes = (R.drawable.ic_person_grey600_18dp);
                items.add(item0);
            }

            if (!account.isSignedIn()) {
                boolean canRegister = false;
                // The config may be missing when fetchAccount failed, and Sign up is then left
                // out.
                if (account.forumConfig != null && account.forumConfig.registrationEnabled != null && account.forumConfig.registrationEnabled.equals("1"))
                    canRegister = true;
                if (canRegister == true) {
                    // Sign-up item
                    AccountItem item1 = new AccountItem(this);
                    item1.title = getString(R.string.sign_up);
                    item1.action = "SIGNUP";
                    item1.iconRes = (R.drawable.ic_person_grey600_18dp);
                    items.add(item1);
                }
            }
            
            // Signed-in rows come in the order Messages, Conversations, Profile, Sign out, and the
            // first two need their own permission checks. A signed-in user who can send messages
            // but not use conversations gets three rows.
            if (account.isSignedIn() && account.canSendMessages()) {
                // Message item
                AccountItem item2 = new AccountItem(this);
                item2.title = getString(R.string.messages);
                item2.action = "MESSAGE";
                item2.iconRes = (R.drawable.ic_message_grey600_18dp);
                items.add(item2);
            }
            
            if (account.isSignedIn() && account.canUseConversations()) {
                // Conversation item
                AccountItem item2 = new AccountItem(this);
                item2.title = getString(R.string.conversations);
                item2.action = "CONVERSATION";
                item2.iconRes = (R.drawable.ic_message_grey600_18dp);
                items.add(item2);
            }

            if (account.isSignedIn()) {
                // Profile item
                AccountItem item1 = new AccountItem(this);
                item1.title = getString(R.string.profile);
                item1.action = "PROFILE";
                item1.iconRes = (R.drawable.ic_account_circle_grey600_48dp);
                items.add(item1);
            }
           
            if (account.isSignedIn()) {
                // Sign-Out item
            	AccountItem item2 = new AccountItem(this);
            	item2.title = getString(R.string.sign_out);
            	item2.action = "SIGNOUT";
            	item2.iconRes = (R.drawable.ic_person_grey600_18dp);
            	items.add(item2);
            }
            
            return items;
        }

        @Override
        public int d() {
            // Uses the same exact-match theme test as onCreateView.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            AccountCardHeader header = new AccountCardHeader(v);
            // The user name becomes the header title only when signed in with a non-empty name;
            // otherwise the generic account string is used and avatarUrl stays null, which leads
            // to the default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.A = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public String avatarUrl;

            /**
             * Binds the same way as the forum header, except that an empty avatarUrl loads a
             * bundled default avatar chosen by theme instead of hiding the icon view.
             */
            @Override
            public void a(View view) {
                if (view == null)
                    return;

                // Set Card Avatar
                SimpleDraweeView avatarView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (avatarView != null) {
                    // One try covers both branches, so a bad URL or a load error is logged and
                    // leaves the icon view as it was.
                    try {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark)
                                        .a()).a(false).a(avatarView.getController()).c());
                            } else {
                                avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light)
                                        .a()).a(false).a(avatarView.getController()).c());
                            }
                        } else {
                            // load with fresco
                            avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                    .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false)
                                    .a(avatarView.getController()).c());
                        }
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }
                }

                // Set card title
                TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
                if (mTitleView != null) {
                    mTitleView.setText(A);
                    if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                        mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public AccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow) {
                        // The tapped row is cast back to this class and dispatched on its action
                        // string; each branch passes the module id to the activity it opens.
                        AccountItem itemInfo = (AccountItem) cardRow;
                        if (itemInfo.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemInfo.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (itemInfo.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }else if (itemInfo.action.equals("PEOPLE")) {
                        	Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                        	intent.putExtra("ARG_MODULE_ID", moduleId);
                        	appContext.startActivity(intent);
                        }else if (itemInfo.action.equals("PROFILE")) {
                            // Profile
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (itemInfo.action.equals("SIGNIN")) {
                            // Sign-In
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started from the activity, so the result goes to the activity's
                            // onActivityResult with MainActivity.REQUEST_SIGN_IN.
                            getActivity().startActivityForResult(intent, MainActivity.REQUEST_SIGN_IN);
                        } else if (itemInfo.action.equals("SIGNUP")) {
                            // Sign-Up
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up goes through the same activity with the literal request code
                            // 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (itemInfo.action.equals("SIGNOUT")) {
                            // Sign-Out
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Forget the user and the saved credentials
                                    account.user = null;
                                    appContext.credentialStore.setUserName(account, null);
                                    appContext.credentialStore.setPassword(account, null);
                                    new LogoutTask().execute();
                                    // Only a MainActivity host is told about the sign-out; in any
                                    // other host nothing here rebuilds the cards, so they keep
                                    // their rows until the next load.
                                    if (getActivity() instanceof MainActivity)
                                        ((MainActivity) getActivity()).onSignedOut();
                                }
                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }

            public String title;
            public String value;
            public int iconRes;
            public String action;
        }

        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item, View view) {
            TextView row = (TextView) view.findViewById(R.id.row_label);
            TextView val = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountItem info = (AccountItem) item;
            row.setText(info.title);
            val.setText(info.value);

            // Icon
            icon.setImageResource(info.iconRes);
            // Uses the same fixed tint as the forum info rows.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }
    }
    
    /**
     * Ends the server session for the module in its background step and leaves the fragment's
     * views untouched.
     */
    private final class LogoutTask extends BackgroundTask {
        private boolean signedOut = false;

        @Override
        protected void onPostExecute(Object result) {
            try {
                if (ForumAccountFragment.this.isAdded()) {
                    
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        protected Object doInBackground() {
            // The session and its cookies are dropped after signOut returns, whatever it returned.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.session = null;
            appContext.forumManager.sessionCookies = null;

            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {
        }

    }
}
