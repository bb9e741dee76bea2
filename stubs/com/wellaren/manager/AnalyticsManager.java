/*
 * Stand-in for the analytics service, which is not rebuilt here: trackPageView logs the page view.
 */
package com.wellaren.manager;

import android.util.Log;

public class AnalyticsManager {
    public void trackPageView(String page) {
        Log.i("Analytics", "page view: " + page);
    }
}
