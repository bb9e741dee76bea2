package com.wellaren;

import static com.wellaren.AppTestSupport.visibleTexts;
import static com.wellaren.AppTestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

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
 * Robolectric, opens the module given as -Dmodule=ID, prints the screen's texts and writes a
 * screenshot to target/screenshot-module-ID.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        long moduleId = Long.getLong("module", 1);
        ForumServer forum = ForumServer.start(AppTestSupport.FORUM_PORT);
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            activity.openModule(moduleId);
            long until = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > until);

            System.out.println("Module " + moduleId + ": " + activity.getSupportActionBar().getTitle());
            for (String text : visibleTexts(activity.findViewById(R.id.content_frame))) {
                System.out.println("  " + text);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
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
