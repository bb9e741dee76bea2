/*
 * One Robolectric test that starts MainActivity and checks its first state. The drawer lists three
 * modules, the content frame holds a WebFragment, and that fragment's WebView has last loaded the
 * first module's URL.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.webkit.WebView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheModuleDrawerAndTheFirstModule() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = activity.findViewById(R.id.drawer_list);
        assertEquals(3, drawer.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof WebFragment);
        WebView web = activity.findViewById(R.id.web);
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
    }
}
