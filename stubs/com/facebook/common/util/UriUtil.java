/*
 * Stand-in for Fresco's URI helper (see com/facebook/drawee/backends/pipeline/Fresco.java):
 * getUriForResourceId(id) gives the res: URI of a drawable.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
    private UriUtil() {
    }

    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
