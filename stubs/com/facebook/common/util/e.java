/*
 * Stand-in for Fresco's URI helper (shrunk name e), which no registry serves under the names the
 * app calls: a(id) gives the res: URI of a drawable.
 */
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
