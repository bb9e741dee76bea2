/*
 * Shared helpers for the Robolectric tests. A JUnit rule starts a ForumServer on FORUM_PORT before
 * each test and stops it afterwards. A polling wait advances the paused main looper while
 * background threads work. Other helpers open the forum module, drive the sign-in and sign-up
 * screens, tap card rows and read the visible text. The tests rely on the settings file pointing
 * module FORUM_MODULE at that port.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;

import com.wellaren.stub.forum.ForumServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the launcher share: waiting for the app's background work, reading the screen. */
public final class AppTestSupport {
    /** The forum stand-in's port, as the settings file names it. */
    public static final int FORUM_PORT = 8765;
    /** The forum module's id in the settings file. */
    public static final long FORUM_MODULE = 3;

    private AppTestSupport() {
    }

    /** Runs the forum stand-in on the settings file's port during each test. */
    public static final class Forum extends ExternalResource {
        /**
         * Set in before(); tests assign its public fields to change what the forum answers
         * afterwards.
         */
        public ForumServer server;

        @Override
        protected void before() throws Throwable {
            server = ForumServer.start(FORUM_PORT);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Runs the UI thread until the condition holds, as the app's background tasks finish. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in wall time because background tasks run on real threads that the
        // looper's clock does not drive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles the main looper for 20 ms each round so that results posted by background
            // tasks get delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Gives worker threads real time between rounds.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** Starts MainActivity, opens the forum module and waits for its account card. */
    public static MainActivity openForum() {
        // setupActivity takes the activity through create, start and resume.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.openModule(FORUM_MODULE);
        // Waits until the account card is shown, not merely present, which marks the module's data
        // as loaded.
        waitFor(() -> activity.findViewById(R.id.card_account) != null
                && activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // Passes the intent along so its extras reach the new screen.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /**
     * Fills in and sends the sign-in (3) or sign-up (7) screen that the account card started, and
     * hands its result to MainActivity; gives that screen.
     */
    public static Activity submit(MainActivity main, int requestCode, String name, String password) throws Exception {
        // Takes the next activity MainActivity started for a result, and checks its request code
        // and module extra.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(FORUM_MODULE, request.intent.getLongExtra("ARG_MODULE_ID", 0));
        Activity screen = start(request.intent);
        assertEquals(requestCode == 3 ? ForumSignInActivity.class : ForumSignUpActivity.class, screen.getClass());
        ((EditText) screen.findViewById(R.id.user_name)).setText(name);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.submit).performClick();
        // Waits for the screen to finish, or for a toast once a second has passed, so that a toast
        // left from an earlier attempt does not end the wait at once.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null && System.currentTimeMillis() > until);
        if (screen.isFinishing()) {
            // Hands the screen's result code to MainActivity, as the system would after finish();
            // no data intent is passed.
            shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
        }
        return screen;
    }

    /** Taps the card's row with that label. */
    public static void clickRow(ViewGroup card, String label) {
        for (int i = 0; i < card.getChildCount(); i++) {
            // Looks for row_label inside each direct child and skips children without one.
            TextView row = card.getChildAt(i).findViewById(R.id.row_label);
            if (row != null && row.getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        // The failure lists what the card shows, to help spot the label that was expected.
        throw new AssertionError("no row " + label + " in " + visibleTexts(card));
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank view adds no entry to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
