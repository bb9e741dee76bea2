/*
 * Runs as a JUnit test so that Robolectric can host the app. After each step (opening the module,
 * signing in, tapping the item), settle gives asynchronous work a fixed two seconds before the
 * next step reads the screen. The screen printed and drawn at the end is MainActivity, or, after
 * -Ditem, the activity that the tap started. The screenshot draws that activity's decor view
 * through native graphics.
 */
package com.wellaren;

import static com.wellaren.AppTestSupport.clickRow;
import static com.wellaren.AppTestSupport.start;
import static com.wellaren.AppTestSupport.submit;
import static com.wellaren.AppTestSupport.visibleTexts;
import static com.wellaren.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.stub.forum.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host (README): starts the forum stand-in, starts MainActivity under
 * Robolectric and opens the module given as -Dmodule=ID; on the forum module, -Dmember=NAME:PASSWORD
 * signs in through the sign-in screen and -Ditem=LABEL taps that card item. Prints the screen's
 * texts and writes a screenshot to target/screenshot-module-ID.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static void settle() {
        // Polls through waitFor until two seconds of wall time have passed, giving loads started
        // earlier that long to finish.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void launch() throws Exception {
        // Module 1 when -Dmodule is absent; Long.getLong also returns the default for a value that
        // is not a number.
        long moduleId = Long.getLong("module", 1);
        ForumServer forum = ForumServer.start(AppTestSupport.FORUM_PORT);
        try {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            main.openModule(moduleId);
            settle();
            AppCompatActivity shown = main;
            View content = main.findViewById(R.id.content_frame);
            if (System.getProperty("member") != null) {
                // A limit of 2 keeps colons in the password: "ann:a:b" gives name ann and password
                // "a:b". A value with no colon makes member[1] throw.
                String[] member = System.getProperty("member").split(":", 2);
                clickRow(main.findViewById(R.id.card_account), "Sign in");
                submit(main, 3, member[0], member[1]);
                settle();
            }
            String item = System.getProperty("item");
            if (item != null) {
                ViewGroup account = main.findViewById(R.id.card_account);
                // The item is looked up on the account card first, by its visible labels, and
                // otherwise on the forum card.
                clickRow(visibleTexts(account).contains(item) ? account : main.findViewById(R.id.card_forum), item);
                // Robolectric only records the started intent; start launches it so its screen can
                // be read.
                shown = (AppCompatActivity) start(shadowOf(main.getApplication()).getNextStartedActivity());
                settle();
                // From here the texts come from the new activity's whole content area, not the
                // main content frame.
                content = shown.findViewById(android.R.id.content);
            }

            System.out.println("Module " + moduleId + ": " + shown.getSupportActionBar().getTitle());
            for (String text : visibleTexts(content)) {
                System.out.println("  " + text);
            }
            View root = shown.getWindow().getDecorView();
            // The size comes from the laid-out decor view. The quality of 100 has no effect for
            // PNG, which is lossless.
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            // A relative path, so it lands in target under the working directory, which must
            // already exist or the stream throws.
            File file = new File("target/screenshot-module-" + moduleId + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            forum.stop();
        }
    }
}
