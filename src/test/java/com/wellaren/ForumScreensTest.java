/*
 * Robolectric tests of the forum's list screens. Each test opens a screen through a card row or an
 * intent, waits for its ListView adapter or a toast, and compares the rows, written as "label:
 * value", with the ForumServer data that the Forum rule starts. The tests cover messages,
 * conversations, people, a restricted member's profile, search with and without matches, and a
 * screen the member may not use.
 */
package com.wellaren;

import static com.wellaren.AppTestSupport.FORUM_MODULE;
import static com.wellaren.AppTestSupport.clickRow;
import static com.wellaren.AppTestSupport.openForum;
import static com.wellaren.AppTestSupport.start;
import static com.wellaren.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumAccountFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.Forum forum = new AppTestSupport.Forum();

    /** The account screen of a signed-in member. */
    private MainActivity signedIn(String name) throws Exception {
        // Fetching the session first selects the forum module for the login() call that follows,
        // which signs in before the UI opens.
        app.forumRepository.getSession(FORUM_MODULE);
        app.forumRepository.login(name, name + "-pass");
        return openForum();
    }

    /** Starts the screen the intent names and gives its rows once loaded, as "label: value". */
    private static List<String> rowsOf(Intent intent) throws Exception {
        Activity screen = start(intent);
        // The screen's ListView is taken to be the first child of its content view.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Stops when the list has an adapter or a toast has appeared; a refused screen sets no
        // adapter and yields an empty list.
        waitFor(() -> list.getAdapter() != null || ShadowToast.getLatestToast() != null);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        // A null adapter gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            // Each item is a map with label and value keys.
            rows.add(row.get("label") + ": " + row.get("value"));
        }
        return rows;
    }

    private List<String> rowsFromItem(MainActivity main, int card, String item) throws Exception {
        clickRow(main.findViewById(card), item);
        return rowsOf(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messagesListTheMembersMessages() throws Exception {
        assertEquals(Arrays.asList("Welcome aboard: admin", "Castle tips: bob"),
                rowsFromItem(signedIn("alice"), R.id.card_account, "Messages"));
    }

    @Test
    public void conversationsListTheMembersConversations() throws Exception {
        assertEquals(Arrays.asList("Server build team: admin"),
                rowsFromItem(signedIn("alice"), R.id.card_account, "Conversations"));
    }

    @Test
    public void peopleListsTheMembersWithTheirPostCounts() throws Exception {
        // People rows pair each member's name with their post count, in the order the forum
        // returns them.
        assertEquals(Arrays.asList("admin: 1", "alice: 2", "bob: 1", "carol: 0"),
                rowsFromItem(openForum(), R.id.card_forum, "People"));
    }

    @Test
    public void profileShowsTheSignedInMemberEvenARestrictedOne() throws Exception {
        List<String> rows = rowsFromItem(signedIn("carol"), R.id.card_account, "Profile");
        // Only the first two rows are checked; further profile fields may follow.
        assertEquals(Arrays.asList("name: carol", "postCount: 0"), rows.subList(0, 2));
    }

    @Test
    public void searchListsMatchingThreadsAndPostsAndNothingForNoMatch() throws Exception {
        MainActivity main = openForum();
        ForumAccountFragment fragment = (ForumAccountFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        fragment.onQueryTextSubmit("castle");
        assertEquals(Arrays.asList("Building a castle: alice", "Share your castle designs here.: alice",
                "My first castle has four towers.: alice"),
                rowsOf(shadowOf(app).getNextStartedActivity()));
        fragment.onQueryTextSubmit("dragons");
        // No match gives an empty list and no toast, unlike a refused screen.
        assertEquals(Arrays.asList(), rowsOf(shadowOf(app).getNextStartedActivity()));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aScreenTheMemberMayNotUseShowsTheForumsMessage() throws Exception {
        signedIn("bob");
        // Opens Messages directly by intent, because bob's account card has no Messages row.
        Intent messages = new Intent(app, ForumMessageActivity.class).putExtra("ARG_MODULE_ID", FORUM_MODULE);
        assertEquals(Arrays.asList(), rowsOf(messages));
        assertEquals("You may not use private messages.", ShadowToast.getTextOfLatestToast());
    }
}
