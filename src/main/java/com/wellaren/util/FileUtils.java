/*
 * Turns a picked file's URI into a filesystem path, trying three ways in order: a file URI's own
 * path, the provider's _data column, then a copy streamed into the cache folder. If the copy also
 * fails, the URI's own path is returned.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.wellaren.helper.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A local file path for a picked file's URI. */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * A file URI gives its path; a content URI the file its provider names, or else a copy of its
     * content in the cache folder.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The query may throw, return no row or give a null column; an exception is logged and the
        // next way is tried.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // The copy is named after the URI's last path segment, so two picks with the same last
        // segment write to the same cache file.
        File copy = new File(context.getCacheDir(), "upload_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return uri.getPath();
        }
    }
}
