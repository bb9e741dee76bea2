/*
 * Runs once per process, before any screen. onCreate reads the whole settings JSON and builds from
 * it the shared managers, which activities reach by casting getApplicationContext. ForumManager is
 * built from the already filled ModuleManager, so that order must stay. The class also composes
 * the user-agent string the WebViews send.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.prestonplayz.hkhf.minecraft.R;
import com.wellaren.manager.AnalyticsManager;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialManager;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleManager;
import com.wellaren.manager.AppPreferences;
import com.wellaren.manager.forum.ForumManager;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's Application: reads the settings file (res/raw/settings.json) once and holds the
 * managers that the screens share.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ModuleManager moduleManager;
    public ForumManager forumRepository;
    public CredentialManager credentials;
    public AppPreferences preferences;
    public FileManager fileManager;
    public MediaManager mediaManager;
    public AnalyticsManager analytics;
    public String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        JSONObject settings;
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // file as one token. An empty file makes next() throw, which ends up as the
            // IllegalStateException below.
            settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception ex) {
            // Without settings there are no modules and no theme, so start-up stops here rather
            // than running with nothing.
            throw new IllegalStateException("Cannot read res/raw/settings.json", ex);
        }
        configManager = new ConfigManager(settings);
        moduleManager = new ModuleManager(settings);
        forumRepository = new ForumManager(moduleManager);
        credentials = new CredentialManager(this);
        preferences = new AppPreferences(this);
        fileManager = new FileManager(this);
        mediaManager = new MediaManager();
        analytics = new AnalyticsManager();
        // The result is the system agent, a space, then the app name, a slash and the package
        // name; "Android" takes the agent's place when http.agent is unset.
        userAgent = System.getProperty("http.agent", "Android") + " " + getString(R.string.app_name) + "/"
                + getPackageName();
    }

    /** The screens start activities from this context, which has no task of its own. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
