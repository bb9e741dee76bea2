/*
 * Reads one flag from the private "preferences" store; the key is public so other code can use the
 * same entry.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The user's app preferences. */
public class AppPreferences {
    public static final String DOWNLOAD_ON_WIFI_ONLY = "download_on_wifi_only";

    private final SharedPreferences store;

    public AppPreferences(Context context) {
        store = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public boolean isDownloadOnWifiOnly() {
        // An unset flag reads false.
        return store.getBoolean(DOWNLOAD_ON_WIFI_ONLY, false);
    }
}
