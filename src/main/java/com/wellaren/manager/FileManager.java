/*
 * Puts downloads in the app-specific Downloads directory on external storage and creates that
 * directory on each call that needs it.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** Where downloads go: the app's download folder on external storage. */
public class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public File createDownloadFolder() {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return folder;
    }

    public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
        // The argument order differs here: URLUtil takes the URL first, then the content
        // disposition and the MIME type.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDownloadFileUri(String fileName) {
        // Building the URI also creates the folder.
        return Uri.fromFile(new File(createDownloadFolder(), fileName));
    }
}
