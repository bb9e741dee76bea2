/*
 * Robolectric tests of the forum module's account screen, run against a ForumServer that the Forum
 * rule starts for each test. They cover which rows the account and forum cards show when signed
 * out and signed in, the sign-in, sign-up and sign-out flows, the screens each row opens, the
 * search menu item, and a refresh that signs in with stored credentials. Some tests restart the
 * app's state partway through, so that a member or config from an earlier step does not carry
 * over.
 */
package com.wellaren;

import static com.wellaren.AppTestSupport.FORUM_MODULE;
import static com.wellaren.AppTestSupport.clickRow;
import static com.wellaren.AppTestSupport.openForum;
import static com.wellaren.AppTestSupport.submit;
import static com.wellaren.AppTestSupport.visibleTexts;
import static com.wellaren.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.ForumAccountFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * The running application; the tests read and change its forumRepository, credentials and
     * configManager directly.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.Forum forum = new AppTestSupport.Forum();

    /** What the drawer shows under the forum module. */
    private static Object drawerMember(MainActivity main) {
        // Entry 2 of the drawer list is the forum module's. Its member value is the signed-in
        // name, or an empty string when signed out.
        return ((Map<?, ?>) ((ListView) main.findViewById(R.id.drawer_list)).getAdapter().getItem(2)).get("member");
    }

    /** Forgets the stored member and starts the app's state anew. */
    private void restartApp() {
        // Stored credentials are cleared before onCreate, so the rebuilt state starts without a
        // member.
        app.getSharedPreferences("forum_credentials", 0).edit().clear().commit();
        app.onCreate();
    }

    /** The search item of the options menu as the activity last built it. */
    private static MenuItem searchItem(MainActivity main) {
        // Idles the looper briefly so a pending menu rebuild has run before the item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
    }

    private static List<String> account(MainActivity main) {
        return visibleTexts(main.findViewById(R.id.card_account));
    }

    private static List<String> forumCard(MainActivity main) {
        return visibleTexts(main.findViewById(R.id.card_forum));
    }

    /**
     * Signs in through the UI with name + "-pass", the password these tests use for every member,
     * then waits for the Sign out row.
     */
    private MainActivity signIn(String name) throws Exception {
        MainActivity main = openForum();
        clickRow(main.findViewById(R.id.card_account), "Sign in");
        assertTrue(submit(main, 3, name, name + "-pass").isFinishing());
        waitFor(() -> account(main).contains("Sign out"));
        return main;
    }

    @Test
    public void firstLoadShowsSignedOutCardsAndFadesTheProgress() throws Exception {
        MainActivity main = openForum();
        // Signed out, the account card offers both Sign in and Sign up under the forum's default
        // config.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), account(main));
        assertEquals(Arrays.asList("Forum", "People", "Statistics"), forumCard(main));
        SimpleDraweeView avatar = main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Checks the progress view after one more second of looper time, by which the fade has
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void signInShowsTheMembersCardsAndDrawerAndAWrongPasswordOrNoNameStays() throws Exception {
        MainActivity main = openForum();
        // Each try pairs a name and password with the toast the screen must show; the second try
        // uses an empty name. Both tries must leave the screen open.
        for (String[] tried : new String[][] {{"alice", "guess", "Incorrect name or password."}, {"", "any", "Enter your user name."}}) {
            clickRow(main.findViewById(R.id.card_account), "Sign in");
            assertFalse(submit(main, 3, tried[0], tried[1]).isFinishing());
            assertEquals(tried[2], ShadowToast.getTextOfLatestToast());
        }
        // The failed tries must not have stored a user name.
        assertNull(app.credentials.getUsername(app.forumRepository.getSession(FORUM_MODULE)));

        main = signIn("alice");
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"), account(main));
        ForumSession session = app.forumRepository.getSession(FORUM_MODULE);
        assertEquals("alice", app.credentials.getUsername(session));
        assertEquals("alice", drawerMember(main));
    }

    @Test
    public void signUpRegistersWhereTheForumAllowsIt() throws Exception {
        MainActivity main = openForum();
        clickRow(main.findViewById(R.id.card_account), "Sign up");
        assertTrue(submit(main, 7, "dave", "dave-pass").isFinishing());
        waitFor(() -> account(main).contains("Sign out"));
        assertEquals("dave", account(main).get(0));

        // With the forum's signUp set to "0", after a restart the account card must drop the Sign
        // up row.
        forum.server.signUp = "0";
        restartApp();
        assertEquals(Arrays.asList("Account", "Sign in"), account(openForum()));
    }

    @Test
    public void signOutAsksThenClearsCredentialsSessionAndDrawer() throws Exception {
        MainActivity main = signIn("alice");
        clickRow(main.findViewById(R.id.card_account), "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Sign-out happens only after the dialog's positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> account(main).contains("Sign in"));
        ForumSession session = app.forumRepository.getSession(FORUM_MODULE);
        assertNull(app.credentials.getUsername(session));
        // The token must be gone as well as the stored name, and the drawer entry must become
        // empty.
        assertNull(app.forumRepository.sessionToken);
        assertEquals("", drawerMember(main));
    }

    @Test
    public void itemsOpenTheirScreensWithTheModule() throws Exception {
        MainActivity main = signIn("alice");
        // Each entry holds a card, a row label, and the activity that row must start.
        Object[][] items = {
                {R.id.card_account, "Messages", ForumMessageActivity.class},
                {R.id.card_account, "Profile", ForumProfileActivity.class},
                {R.id.card_forum, "People", ForumPeopleActivity.class},
                {R.id.card_forum, "Statistics", ForumStatisticsActivity.class}};
        for (Object[] item : items) {
            clickRow(main.findViewById((Integer) item[0]), (String) item[1]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) item[2]).getName(), started.getComponent().getClassName());
            assertEquals(FORUM_MODULE, started.getLongExtra("ARG_MODULE_ID", 0));
            if (item[2] == ForumProfileActivity.class) {
                assertEquals("alice", started.getStringExtra("ARG_USER_NAME"));
                // The profile intent also carries the member's name and id; the test expects
                // alice's id to be 2.
                assertEquals(2, started.getLongExtra("ARG_USER_ID", 0));
            }
        }
    }

    @Test
    public void searchShowsByTheRuleOnceLoadedAndSendsTheQuery() throws Exception {
        MainActivity main = openForum();
        // Signed out with the default config the search item shows, so guests may search this
        // forum.
        assertTrue(searchItem(main).isVisible());
        ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fragment.onQueryTextSubmit("castle"));
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("castle", search.getStringExtra("ARG_SEARCH_QUERY"));

        // Changing the loaded config and rebuilding the menu hides search, which shows the menu
        // reads the session's config each time it is built.
        app.forumRepository.getSession(FORUM_MODULE).config.guestSearch = "0";
        main.invalidateOptionsMenu();
        assertFalse(searchItem(main).isVisible());
    }

    @Test
    public void cardsFollowTheMembersPermissionsAndTheForumsPeopleAccess() throws Exception {
        // bob's account card lacks Messages and Conversations, carol's forum card lacks People,
        // and with peopleAccess "0" even a guest sees no People row.
        assertEquals(Arrays.asList("bob", "Profile", "Sign out"), account(signIn("bob")));
        // Restarting between sign-ins makes each one start from a guest.
        restartApp();
        assertEquals(Arrays.asList("Forum", "Statistics"), forumCard(signIn("carol")));
        restartApp();
        forum.server.peopleAccess = "0";
        assertEquals(Arrays.asList("Forum", "Statistics"), forumCard(openForum()));
    }

    @Test
    public void refreshSignsInWithStoredCredentialsInTheDarkThemeAndRebuildsDrawerAndMenu() throws Exception {
        // The dark theme must pick the dark default avatar.
        app.configManager.theme.PrimaryBgColor = "DARK";
        forum.server.guestSearch = "0";
        MainActivity main = openForum();
        SimpleDraweeView avatar = main.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertFalse(searchItem(main).isVisible());
        ForumSession session = app.forumRepository.getSession(FORUM_MODULE);
        // Stores credentials without signing in. The refresh item must then sign in with them, and
        // search, hidden by guestSearch "0", must reappear for the member.
        app.credentials.saveUsername(session, "alice");
        app.credentials.savePassword(session, "alice-pass");
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> account(main).contains("Sign out"));
        assertEquals("alice", drawerMember(main));
        assertTrue(searchItem(main).isVisible());
    }
}
