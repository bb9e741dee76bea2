/*
 * Looks up the MIME type for the extension that MimeTypeMap finds in the URL, lower-cased so that
 * "PNG" and "png" match. A URL with no extension gives null.
 */
package com.wellaren.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** The MIME type that a URL's file extension names, or null. */
public final class MimeTypeUtils {
    private MimeTypeUtils() {
    }

    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
