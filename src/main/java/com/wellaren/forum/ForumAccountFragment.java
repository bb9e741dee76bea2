/*
 * Shows a forum module's account screen as two cards: an account card with sign-in, sign-up,
 * messaging, profile and sign-out entries, and a forum card with people and statistics entries.
 * onCreate grabs the application context, and onActivityCreated reads the module id, fetches that
 * module's session from the repository, hides both cards and starts LoadAccountTask. In the
 * background that task fills in the missing config and user. On the UI thread it then rebuilds the
 * drawer, the options menu and both cards from the session, and fades out the progress bar. The
 * refresh item, request code 111 and SignOutTask each start a fresh load. Card items open forum
 * activities, each carrying ARG_MODULE_ID.
 */
package com.wellaren.forum;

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
import com.wellaren.data.forum.ForumSession;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BaseAsyncTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.prestonplayz.hkhf.minecraft.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Application-wide context set in onCreate; the repository, credentials and theme config are
     * all reached through it.
     */
    protected ApplicationContext context;
    /**
     * Latest load task; the refresh item checks its status so two loads do not run at once.
     */
    private LoadAccountTask loadTask;

    /**
     * Read from the ARG_MODULE_ID argument and passed to the repository and to every launched
     * forum activity.
     */
    protected long moduleId;
    /**
     * Session object for this module, taken from the repository; both tasks and both cards read
     * and change it in place.
     */
    private ForumSession session;

    /**
     * Looked up in onActivityCreated and kept GONE until the first load finishes.
     */
    private CardViewNative forumCard;
    private CardViewNative accountCard;

    private SearchView searchView;

    /**
     * Stays null until onCreateOptionsMenu finds the search item; onQueryTextSubmit collapses it.
     */
    protected MenuItem searchItem = null;

    /**
     * Signs out in the background, then reloads the cards so they show the signed-out items.
     */
    private final class SignOutTask extends BaseAsyncTask {

        private boolean cleared;

        @Override
        protected Object doInBackground() {
            // Clears this module's stored session first, then drops the repository's in-memory
            // state and token.
            cleared = context.forumRepository.clearSession(moduleId);
            context.forumRepository.sessionState = null;
            context.forumRepository.sessionToken = null;
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The dialog may outlive the fragment, so no reload starts once it is detached.
                if (!ForumAccountFragment.this.isAdded())
                    return;
                loadTask = new LoadAccountTask();
                loadTask.execute();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Makes sure the session has config and user data, then rebuilds the menu, drawer and both
     * cards from it.
     */
    private final class LoadAccountTask extends BaseAsyncTask {

        @Override
        protected Object doInBackground() {
            return loadAccount();
        }

        /**
         * Returns true when every needed step succeeds and false as soon as one throws; the
         * exception is logged, not rethrown.
         */
        private Boolean loadAccount() {
            try {
                // Config is fetched only once per session; later loads reuse it.
                if (session.config == null) {
                    context.forumRepository.loadConfig(moduleId);
                }

                // A missing user triggers sign-in: when the repository has no credentials, the
                // stored name and password are used to log in, and then the user is loaded.
                if (session.user == null) {
                    if (!context.forumRepository.hasCredentials()) {
                        String userName = context.credentials.getUsername(session);
                        String password = context.credentials.getPassword(session);
                        context.forumRepository.login(userName, password);
                    }

                    context.forumRepository.loadUser(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Shows the spinner before the work starts; a missing view is caught and logged.
                ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Skips all UI work when the fragment was detached while the task ran.
            if (!isAdded())
                return;

            // The load may have signed in with the stored name and password, so the drawer and
            // the search item are built again for the loaded session.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).reloadDrawer();
            getActivity().invalidateOptionsMenu();

            // The cards are built the same way whether loadAccount returned true or false, so
            // after a failure they show whatever the session holds.
            AccountCard accountCardContent = new AccountCard(context);
            accountCardContent.A();

            // The first load attaches the card with setCard; later loads pass the new content to
            // the view's a method instead.
            if (accountCard.getCard() == null) {
                accountCard.setCard(accountCardContent);
            } else {
                accountCard.a(accountCardContent);
            }

            accountCard.setVisibility(View.VISIBLE);

            ForumCard forumCardContent = new ForumCard(context);
            forumCardContent.A();

            if (forumCard.getCard() == null) {
                forumCard.setCard(forumCardContent);
            } else {
                forumCard.a(forumCardContent);
            }

            forumCard.setVisibility(View.VISIBLE);

            try {
                // Set Fading Animation
                if (getView() != null) {
                    final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    // The fade does not change the bar's visibility, so the listener hides it when
                    // the animation ends; without it the bar shows again.
                    fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout; any other value, including a
        // differently cased one, gets the light layout.
        if (context.configManager.theme.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the module id with getLong, which returns 0 when the key is absent.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        session = context.forumRepository.getSession(moduleId);
        // The cards are found through the activity's view tree, so the fragment's layout must
        // already be attached.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        loadTask = new LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Java binds && before ||, so the item is hidden when search and sign-in are both
            // unavailable, or when the host is not MainActivity; for example, canSearch false and
            // signed in leaves it visible in MainActivity.
            if (!session.canSearch() && !session.isSignedIn() || !(getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
                // The early return also skips the icon colouring below.
                return;
            }

            searchItem.setVisible(true);
            searchView = (SearchView) searchItem.getActionView();

            try {
                searchView.setIconifiedByDefault(true);
                searchView.setQueryHint(getString(R.string.search_hint));
                SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
                // The searchable info comes from the host activity's component; with no search
                // service the view works without it.
                if (null != searchManager) {
                    SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
                    searchView.setSearchableInfo(searchableInfo);
                }
                // This fragment handles submit itself, so the query opens ForumSearchActivity.
                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Picks the icon set from the contrast colour of the theme's action bar: white icons
            // when the contrast colour is white, black icons otherwise. A colour string
            // Color.parseColor cannot read throws, and the outer catch logs it.
            if (ColorUtils.getContrastColor(Color.parseColor(this.context.configManager.theme.ActionBarBgColor)) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                searchItem.setIcon(R.drawable.ic_search_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                searchItem.setIcon(R.drawable.ic_search_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Starts a new load only when none exists or the last one has finished, so
                // repeated taps during a load are ignored.
                if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }
        // Always passes the item on to the base class, including refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with request code 111 starts a reload, whatever the result code and data.
        if (requestCode == 111) {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView run its default close handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false keeps SearchView's default handling of text changes.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Starts the search screen from the application context with the module id and raw query.
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);

        // Collapses the search box so it is closed when the user returns.
        searchItem.collapseActionView();
        // Returning true marks the submit as handled, so SearchView does not fire its own search
        // intent.
        return true;

    }

    /**
     * Hides the given progress bar when a fade-out animation ends.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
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

    /**
     * Card listing forum-wide entries; it reads the fragment's session each time its items are
     * built.
     */
    public class ForumCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public ForumCard(Context context) {
            super(context);
        }

        public class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public ForumCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Binds the header view: the icon is hidden when iconUrl is empty, otherwise loaded
             * from that URL, and the title comes from the header's A field with a theme colour.
             */
            @Override
            public void a(View view) {
                // Returns at once on a null view, leaving both the icon and the title unbound.
                if (view == null) {
                    return;
                }

                SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (iconView != null) {
                    if (TextUtils.isEmpty(this.iconUrl)) {
                        iconView.setVisibility(View.GONE);
                    } else {
                        try {
                            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                            builder.setTapToRetryEnabled(false);
                            // Reusing the old controller lets the view replace its current
                            // request; tap-to-retry is off, so a failed load stays failed.
                            iconView.setController(builder.setOldController(iconView.getController()).build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                if (titleView != null) {
                    titleView.setText(A);

                    // Only the exact value "DARK" selects the dark title colour.
                    if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                        titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {
            // Builds the header on the card's m() context, passing it the forum title string;
            // iconUrl is left unset here.
            ForumCardHeader forumHeader = new ForumCardHeader(this.m());
            forumHeader.a(getString(R.string.forum));
            return forumHeader;
        }

        @Override
        protected void b() {
            // Calls the card's own a method with false.
            a(false);
        }

        /**
         * One row of the forum card; type decides which activity a click opens.
         */
        public class ForumCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String type;
            public int iconRes;
            public String title;
            public String subtitle;

            public ForumCardItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {

                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem) {
                        ForumCardItem item = (ForumCardItem) cardItem;

                        // Unknown types do nothing on click; a null type throws here.
                        if (item.type.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {

            // The list is rebuilt on every call. People is shown only when config exists, the
            // session is not restricted, and either peopleAccess equals "1" or the user is signed
            // in; with peopleAccess "0" and no sign-in, Statistics is the only entry.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            // People is listed when the forum allows it for everyone, or for signed-in users
            if (session.config != null && !session.isRestricted()
                    && (session.config.peopleAccess != null && session.config.peopleAccess.equals("1") || session.isSignedIn())) {
                ForumCardItem itemPeople = new ForumCardItem(this);
                itemPeople.title = getString(R.string.people);
                itemPeople.type = "PEOPLE";
                itemPeople.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(itemPeople);
            }

            // Statistics is added with no condition, so this card has one or two rows.
            ForumCardItem itemStatistics = new ForumCardItem(this);
            itemStatistics.title = getString(R.string.statistics);
            itemStatistics.type = "STATISTICS";
            itemStatistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(itemStatistics);

            return items;
        }

        /**
         * Fills a row layout from a ForumCardItem; the cast throws if the card holds another item
         * type.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem, View view) {
            // get header
            TextView headerField = (TextView) view.findViewById(R.id.row_label);
            TextView summaryField = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            ForumCardItem item = ((ForumCardItem) cardItem);

            // Show text in textviews
            headerField.setText(item.title);
            summaryField.setText(item.subtitle);
            iconView.setImageResource(item.iconRes);
            // Alpha 200 of 255 makes the tint about 78% opaque over the row icon.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Row layout for this card, chosen by the same "DARK" theme test used for the screen.
         */
        @Override
        public int d() {
            if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

    /**
     * Card listing sign-in or signed-in account entries, built from the session state at build
     * time.
     */
    public class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        public AccountCard(Context context) {
            super(context);
        }

        public class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String iconUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * Binds the header view: an empty iconUrl gets the default avatar drawable for the
             * theme, otherwise the URL is loaded; the title gets the theme colour.
             */
            @Override
            public void a(View view) {
                if (view == null) {
                    return;
                }

                SimpleDraweeView iconView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (iconView != null) {
                    try {
                        if (TextUtils.isEmpty(this.iconUrl)) {
                            if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
                                builder.setTapToRetryEnabled(false);
                                iconView.setController(builder.setOldController(iconView.getController()).build());
                            } else {
                                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
                                builder.setTapToRetryEnabled(false);
                                iconView.setController(builder.setOldController(iconView.getController()).build());
                            }
                        } else {
                            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build());
                            builder.setTapToRetryEnabled(false);
                            iconView.setController(builder.setOldController(iconView.getController()).build());
                        }
                    } catch (Exception ex) {
                        // Image setup errors are logged, and the title is still bound.
                        ErrorLogger.log(ex);
                    }
                }

                TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                if (titleView != null) {
                    titleView.setText(A);
                    if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                        titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c> items;

        @Override
        protected it.gmariotti.cardslib.library.a.i a() {

            // Shows the user's name and avatar only when signed in with a non-empty name;
            // otherwise the plain account title is shown and iconUrl stays empty, which gives the
            // default avatar.
            AccountCardHeader accountHeader = new AccountCardHeader(this.m());
            if (session.isSignedIn() && !TextUtils.isEmpty(session.user.name)) {
                accountHeader.a(session.user.name);
                accountHeader.iconUrl = session.user.avatarUrl;
            } else {
                accountHeader.a(getString(R.string.account));
            }

            return accountHeader;
        }

        @Override
        protected void b() {
            a(false);
        }

        /**
         * One row of the account card; type decides which screen or action a click triggers.
         */
        public class AccountCardItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String type;
            public int iconRes;
            public String title;
            public String subtitle;

            public AccountCardItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);

                a(new it.gmariotti.cardslib.library.prototypes.a_2.d() {

                    @Override
                    public void a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem) {
                        AccountCardItem item = (AccountCardItem) cardItem;

                        if (item.type.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.type.equals("PROFILE")) {
                            // Sign-in is checked again at click time, because the session can
                            // change after the rows were built.
                            if (session.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", session.user.name);
                                // Sends both the user name and id so the profile screen can open
                                // the signed-in user.
                                intent.putExtra("ARG_USER_ID", session.user.id);
                                context.startActivity(intent);
                            }
                        } else if (item.type.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, so the result
                            // goes to that activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.type.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 7, so the result
                            // goes to that activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.type.equals("SIGNOUT")) {
                            // Sign-out waits for a yes in the confirmation dialog; no does
                            // nothing.
                            new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(getString(R.string.sign_out_prompt))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The in-memory user and the stored name and password are
                                    // cleared on the UI thread before SignOutTask clears the
                                    // stored session and reloads the cards.
                                    session.user = null;
                                    context.credentials.saveUsername(session, null);
                                    context.credentials.savePassword(session, null);
                                    new SignOutTask().execute();
                                    // The drawer is rebuilt right away without waiting for
                                    // SignOutTask to finish.
                                    if (getActivity() instanceof MainActivity)
                                        ((MainActivity) getActivity()).reloadDrawer();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

        @Override
        protected List<it.gmariotti.cardslib.library.prototypes.a_2.c> c() {

            // Signed out, the card shows Sign in, plus Sign up when config.signUp equals "1".
            // Signed in, it shows Messages and Conversations when the session allows them, then
            // Profile and Sign out; for example, with messaging only, that is three rows.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c>();

            if (!session.isSignedIn()) {
                AccountCardItem itemSignIn = new AccountCardItem(this);
                itemSignIn.title = getString(R.string.sign_in);
                itemSignIn.type = "SIGNIN";
                itemSignIn.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(itemSignIn);
            }

            if (!session.isSignedIn() && session.config != null && session.config.signUp != null && session.config.signUp.equals("1")) {
                AccountCardItem itemSignUp = new AccountCardItem(this);
                itemSignUp.title = getString(R.string.sign_up);
                itemSignUp.type = "SIGNUP";
                itemSignUp.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(itemSignUp);
            }

            // Each signed-in entry checks sign-in again before its own permission, so a signed-out
            // session never gets these rows.
            if (session.isSignedIn() && session.canMessage()) {
                AccountCardItem itemMessages = new AccountCardItem(this);
                itemMessages.title = getString(R.string.messages);
                itemMessages.type = "MESSAGE";
                itemMessages.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(itemMessages);
            }

            if (session.isSignedIn() && session.canConversation()) {
                AccountCardItem itemConversations = new AccountCardItem(this);
                itemConversations.title = getString(R.string.conversations);
                itemConversations.type = "CONVERSATION";
                itemConversations.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(itemConversations);
            }

            if (session.isSignedIn()) {
                AccountCardItem itemProfile = new AccountCardItem(this);
                itemProfile.title = getString(R.string.profile);
                itemProfile.type = "PROFILE";
                itemProfile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(itemProfile);
            }

            if (session.isSignedIn()) {
                AccountCardItem itemSignOut = new AccountCardItem(this);
                itemSignOut.title = getString(R.string.sign_out);
                itemSignOut.type = "SIGNOUT";
                itemSignOut.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(itemSignOut);
            }

            return items;
        }

        /**
         * Fills a row layout from an AccountCardItem in the same way as the forum card's rows.
         */
        @Override
        public View a(it.gmariotti.cardslib.library.prototypes.a_2.c cardItem, View view) {
            // get header
            TextView headerField = (TextView) view.findViewById(R.id.row_label);
            TextView summaryField = (TextView) view.findViewById(R.id.row_value);
            ImageView iconView = (ImageView) view.findViewById(android.support.v4.R.id.icon);

            AccountCardItem item = ((AccountCardItem) cardItem);

            // Show text in textviews
            headerField.setText(item.title);
            summaryField.setText(item.subtitle);
            iconView.setImageResource(item.iconRes);
            // Same tint as the forum card: alpha 200 of 255, about 78% opaque.
            iconView.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Theme-based row layout, the same choice the forum card makes.
         */
        @Override
        public int d() {
            if (context.configManager.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }
    }

}
