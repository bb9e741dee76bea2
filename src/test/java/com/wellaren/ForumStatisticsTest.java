package com.wellaren;

import static com.wellaren.AppTestSupport.FORUM_MODULE;
import static com.wellaren.AppTestSupport.clickRow;
import static com.wellaren.AppTestSupport.openForum;
import static com.wellaren.AppTestSupport.visibleTexts;
import static com.wellaren.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.stub.forum.ForumServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {
    /**
     * The test application is the app's own ApplicationContext, so tests can reach its repository
     * and theme config directly.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    @Rule
    public final AppTestSupport.Forum forum = new AppTestSupport.Forum();
    /**
     * Set by load and read by shown and the tests, so shown only works after a load.
     */
    private ForumStatisticsActivity screen;

    /** Starts the statistics screen and gives its card's texts once loaded, or null for the empty view. */
    private List<String> load(Intent intent) {
        screen = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        return shown();
    }

    private List<String> shown() {
        View card = screen.findViewById(R.id.card_statistics_stats);
        View empty = screen.findViewById(R.id.empty);
        // Loading finishes asynchronously, so this polls until one of the two views wins; a null
        // result below means the empty view showed.
        waitFor(() -> card.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        return card.getVisibility() == View.VISIBLE ? visibleTexts(card) : null;
    }

    private List<String> loadForModule() {
        return load(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", FORUM_MODULE));
    }

    @Test
    public void statisticsItemListsTheForumsFiguresAndRefreshShowsNewOnes() throws Exception {
        // Taps the Statistics row on the forum card; Robolectric only records the started intent,
        // and load launches it, so the screen gets the extras the forum screen put in.
        clickRow(openForum().findViewById(R.id.card_forum), "Statistics");
        // Labels and values alternate after the header, so indexes 5 and 6 are the Members pair
        // used after the refresh.
        assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "4", "Members", "4", "Active members", "3",
                "Members online", "0", "Guests online", "1"), load(shadowOf(app).getNextStartedActivity()));
        // Tapping a figure row toasts its value.
        clickRow(screen.findViewById(R.id.card_statistics_stats), "Members");
        assertEquals("4", ShadowToast.getTextOfLatestToast());

        // Registering adds a fifth member on the server, which the open screen only shows after a
        // refresh.
        app.forumRepository.register(FORUM_MODULE, "erin", "erin-pass");
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        // The options menu is built on a RoboMenu and the refresh item is handed straight to the
        // fragment, not tapped through the activity.
        Menu menu = new RoboMenu(screen);
        fragment.onCreateOptionsMenu(menu, screen.getMenuInflater());
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        // The refresh reloads asynchronously, so this waits for the new count before reading the
        // rows.
        waitFor(() -> visibleTexts(screen.findViewById(R.id.card_statistics_stats)).contains("5"));
        assertEquals(Arrays.asList("Members", "5"), shown().subList(5, 7));
    }

    @Test
    public void countsTheForumDoesNotGiveHaveNoRowAndNoCountShowsEmptyInTheDarkTheme() {
        // Hides the three online and active figures, so their rows must be absent rather than
        // shown empty.
        forum.server.hiddenStatistics.addAll(Arrays.asList("totalOnline", "guestOnline", "activeMembers"));
        // The theme is set before load so the screen starts with it.
        app.configManager.theme.PrimaryBgColor = "DARK";
        app.configManager.theme.ActionBarBgColor = "#212121";
        assertEquals(Arrays.asList("Statistics", "Threads", "2", "Posts", "4", "Members", "4"), loadForModule());
        TextView title = screen.findViewById(R.id.card_header_title);
        assertEquals(screen.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        View bar = screen.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // The action bar container has no public background getter, so its field is read;
        // 0xFF212121 is the configured colour with full alpha.
        assertEquals(0xFF212121, ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());

        // Now all six figures are hidden and no row is left, so the empty view shows, and without
        // a toast.
        forum.server.hiddenStatistics.addAll(Arrays.asList("totalThreads", "totalPosts", "totalMembers"));
        assertNull(loadForModule());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedLoadShowsEmptyWithTheForumsMessageOrWithoutWhenUnreachable() throws Exception {
        // With guest statistics off and no sign-in, the load fails and the forum's message is
        // toasted.
        forum.server.statisticsAccess = "0";
        assertNull(loadForModule());
        assertEquals("Statistics are for members only.", ShadowToast.getTextOfLatestToast());

        // A stopped server gives no forum message, so the empty view shows with no toast; the
        // reset keeps the earlier toast from being seen.
        forum.server.stop();
        ShadowToast.reset();
        assertNull(loadForModule());
        assertNull(ShadowToast.getLatestToast());
        // Puts a running server back on the rule's field, in place of the one stopped above.
        forum.server = ForumServer.start(AppTestSupport.FORUM_PORT);
    }
}
