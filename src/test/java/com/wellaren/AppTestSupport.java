package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.MainActivity;

import com.wellaren.stub.forum.ForumServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** Starts MainActivity, opens the forum module and waits for its account card. */
    public static MainActivity openForum() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.openModule(FORUM_MODULE);
        waitFor(() -> activity.findViewById(R.id.card_account) != null
                && activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps the card's row with that label. */
    public static void clickRow(ViewGroup card, String label) {
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView row = card.getChildAt(i).findViewById(R.id.row_label);
            if (row != null && row.getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + visibleTexts(card));
    }

    /** The texts of the shown TextViews under the view, in order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
