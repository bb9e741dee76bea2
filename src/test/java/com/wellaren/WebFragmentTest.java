/*
 * Robolectric tests of WebFragment, the module screen inside MainActivity. The open helper starts
 * the activity, opens a module and idles the main looper. It then keeps the fragment, its WebView
 * and the WebViewClient that the fragment installed. The tests drive the fragment by calling its
 * client, chrome client, download listener and menu callbacks directly. They read the results from
 * Robolectric's shadows: last loaded URL, started intents, toasts, download requests and logs. As
 * the assertions show, module 1 is a linked page and module 2 is inline HTML.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AppPreferences;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * These four are set by open, so every test except the players test calls it first.
     */
    private MainActivity activity;
    private WebFragment fragment;
    private WebView web;
    private WebViewClient client;

    private void open(long moduleId) {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The log is cleared after setup so the analytics test sees only what opening this module
        // logged.
        ShadowLog.clear();
        activity.openModule(moduleId);
        // Idling runs the queued fragment transaction; without it, findFragmentById may not find
        // the new fragment yet.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        web = activity.findViewById(R.id.web);
        client = shadowOf(web).getWebViewClient();
    }

    /** Follows a link, as the WebView would, with no load between links; gives the screen it opened. */
    private Intent follow(String url) {
        // Clears earlier intents so getNextStartedActivity gives only this link's, or null if it
        // started none.
        shadowOf(app).clearNextStartedActivities();
        // True means the fragment handled the link itself rather than letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(app).getNextStartedActivity();
    }

    private static int iconOf(Menu menu, int id) {
        // Gives the drawable resource id the icon was made from, so light and dark icons can be
        // told apart.
        return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
    }

    @Test
    public void loadsLinkWithLanguagesAndUserAgentAndInlineHtmlWithBaseUrl() {
        open(1);
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        // Accept-Language goes with the load as an extra header; en-US matches Robolectric's
        // default locale.
        assertEquals("en-US", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(app.userAgent, web.getSettings().getUserAgentString());
        // A received page title becomes the action bar title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Example Domain");
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());

        open(2);
        // Inline HTML gets a fixed base URL, which link handling later strips (see the
        // wellaren_base link below).
        assertEquals("http://wellaren_base", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("About WellaRen"));
    }

    @Test
    public void menuShowsCancelWhileLoadingRefreshForLinksAndHistoryArrows() {
        open(1);
        Menu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // onPageStarted marks a load as running, so prepare shows cancel; back stays hidden
        // because the shadow reports no history yet.
        client.onPageStarted(web, "https://example.com/", null);
        fragment.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        // The light theme uses the black refresh icon and the light back icon.
        assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_light_navigation_back, iconOf(menu, R.id.menu_backward));

        client.onPageFinished(web, "https://example.com/");
        // After the load finishes, cancel hides. setCanGoBack makes the shadow report history, so
        // back shows, while forward, with no forward history, stays hidden.
        shadowOf(web).setCanGoBack(true);
        fragment.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_forward).isVisible());

        // The theme is set before open(2) so the new module reads it; the old menu is prepared
        // again for the new fragment.
        app.configManager.theme.PrimaryBgColor = "DARK";
        open(2);
        fragment.onPrepareOptionsMenu(menu);
        // Refresh is shown only for link modules, so it is hidden for the inline one, though its
        // icon is still switched to white.
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(menu, R.id.menu_refresh));
        assertEquals(R.drawable.holo_dark_navigation_cancel, iconOf(menu, R.id.menu_cancel));
    }

    @Test
    public void failedLoadShowsErrorPageAndRefreshLoadsTheModuleAgain() {
        open(1);
        Menu menu = new RoboMenu(activity);
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // A host lookup error toasts its description and replaces the page with an error page
        // loaded as data.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Page not found"));

        // The first refresh after an error loads the module URL again instead of calling reload,
        // which would act on the error page; the second refresh, with no error pending, is a plain
        // reload.
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(0, shadowOf(web).getReloadInvocations());
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void linksOpenThePlayersBrowserOrSystemBySchemeAndMimeType() {
        open(1);
        // The wellaren.video: prefix opens the video player with the rest of the link as its URL
        // extra.
        Intent video = follow("wellaren.video:https://example.com/clip.mp4");
        assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://example.com/clip.mp4", video.getStringExtra("URL"));
        // Audio goes through mediaManager, which holds the URL for MediaPlayerActivity instead of
        // an extra.
        Intent audio = follow("wellaren.audio:https://example.com/song.mp3");
        assertEquals(MediaPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("https://example.com/song.mp3", app.mediaManager.getUrl());
        // A plain link to another page opens the in-app browser, whose WebView is the first child
        // of its content.
        Intent page = follow("https://example.com/page");
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        WebView browser = (WebView) ((ViewGroup) Robolectric.buildActivity(WebBrowserActivity.class, page).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(browser).getLastLoadedUrl());
        assertEquals("http:///example.org/", follow("http://wellaren_base/example.org/").getStringExtra("URL"));
        // An image link, told by its .png extension, goes to WebActionActivity.
        Intent image = follow("https://example.com/photo.png");
        assertEquals(WebActionActivity.class.getName(), image.getComponent().getClassName());

        assertEquals(Intent.ACTION_DIAL, follow("tel:5551234").getAction());
        assertEquals(Uri.parse("tel:5551234"), follow("wtai://wp/mc;5551234").getData());
        assertEquals(Intent.ACTION_SENDTO, follow("mailto:team@example.com").getAction());
        assertEquals(Uri.parse("market://details?id=com.example"), follow("market://details?id=com.example").getData());
        assertEquals(Uri.parse("vnd.youtube:abc123"), follow("wellaren.youtube:abc123").getData());
        assertEquals(Uri.parse("market://search?q=pname:com.example.app"),
                follow("intent:#Intent;package=com.example.app;end").getData());

        client.onPageFinished(web, "https://example.com/");
        // After onPageFinished, the same intent: link is still claimed but starts nothing, unlike
        // the call above made before any page had finished.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent:#Intent;package=com.example.app;end"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A request while a load runs is a redirect, loaded here.
        client.onPageStarted(web, "https://example.com/", null);
        // It still returns true, yet the URL is loaded with loadUrl in this same WebView instead
        // of opening the browser.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
        assertEquals("https://example.com/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void playersPlayTheirUrlAndWhatMediaManagerHolds() {
        // The video player takes its URL from the extra and starts playing at once; the VideoView
        // shadow records the URI and the play state.
        Intent intent = new Intent(app, ExoMediaPlayerActivity.class).putExtra("URL", "https://example.com/clip.mp4");
        VideoView video = (VideoView) ((ViewGroup) Robolectric.buildActivity(ExoMediaPlayerActivity.class, intent)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/clip.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());

        // The audio player gets no extra; it plays what mediaManager holds, set here.
        app.mediaManager.setMedia("https://example.com/song.mp3", "Song");
        app.mediaManager.setIsVideo(false);
        VideoView audio = (VideoView) ((ViewGroup) Robolectric.buildActivity(MediaPlayerActivity.class)
                .setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/song.mp3", shadowOf(audio).getVideoURIString());
    }

    @Test
    public void downloadsWhenPermittedWithTheWifiSettingAndAsksOtherwise() {
        open(1);
        // Without the storage permission nothing is queued; the permission is requested instead,
        // with code 123.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/files/report.pdf", "ua", null, "application/pdf", 10);
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so the wifi-only preference is in place before the retry.
        app.getSharedPreferences("preferences", 0).edit().putBoolean(AppPreferences.DOWNLOAD_ON_WIFI_ONLY, true).commit();
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/files/report.pdf", "ua", null, "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request is limited to Wi-Fi, saved under the URL's last segment, and toasted with
        // that file name.
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(DownloadManager.Request.NETWORK_WIFI, request.getAllowedNetworkTypes());
        assertTrue(request.getDestination().getPath().endsWith("/report.pdf"));
        assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());

        app.getSharedPreferences("preferences", 0).edit().putBoolean(AppPreferences.DOWNLOAD_ON_WIFI_ONLY, false).commit();
        // With wifi-only off, an .apk link starts no activity and is queued as a download instead.
        assertNull(follow("https://example.com/files/tool.apk"));
        ShadowDownloadManager activityDownloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Read from the activity's download manager, taking the last request, the newest one.
        ShadowDownloadManager.ShadowRequest apk = shadowOf(activityDownloads.getRequest(activityDownloads.getRequestCount() - 1));
        // The request allows any network and carries the package MIME type.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, apk.getAllowedNetworkTypes());
        assertEquals("application/vnd.android.package-archive", apk.getMimeType());
    }

    @Test
    public void pickedFilesComeBackAsFileUrisAndCancelGivesNull() throws Exception {
        open(1);
        List<Uri[]> picked = new ArrayList<Uri[]>();
        // Collects each result in order, so picked[i] answers sent[i].
        ValueCallback<Uri[]> callback = picked::add;
        Uri content = Uri.parse("content://com.example.files/document/7");
        // The content resolver gives "notes" for the content: URI, so its copy can be checked.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("notes".getBytes()));

        // Three picks: a file URI, a content URI, and null, which stands for a cancelled chooser.
        Uri[] sent = {Uri.parse("file:///sdcard/Download/notes.txt"), content, null};
        for (Uri uri : sent) {
            // Each call must return true and start a chooser for result; feeding the result back
            // to the activity must reach the callback.
            assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            shadowOf(activity).receiveResult(chooser, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    uri == null ? null : new Intent().setData(uri));
        }
        // A file: pick comes back unchanged, a content: pick comes back as a file URI to a copy of
        // its bytes, and a cancel gives null, not an empty array.
        assertEquals(Uri.fromFile(new File("/sdcard/Download/notes.txt")), picked.get(0)[0]);
        assertEquals("notes", new String(Files.readAllBytes(new File(picked.get(1)[0].getPath()).toPath())));
        assertNull(picked.get(2));
    }

    @Test
    public void pageScriptsGetToastsAndTheTheme() {
        open(1);
        // The page script interface is registered under the name WellaRen.
        WebFragment.JsInterface script = (WebFragment.JsInterface) shadowOf(web).getJavascriptInterface("WellaRen");
        script.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // LIGHT, since this test sets no dark theme.
        assertEquals("LIGHT", script.getDisplayTheme());
    }

    @Test
    public void bannerAndPageViewOnlyWhereTheModuleShowsAds() {
        // Module 2 shows no ads: its banner container is empty and nothing is logged. Module 1
        // gets one banner view and logs a page view named Web; get(0) works because open clears
        // the log first.
        open(2);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
        open(1);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
        assertEquals("page view: Web", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }
}
