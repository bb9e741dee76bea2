/*
 * Logs under the tag WellaRen; String.valueOf turns a null message into "null".
 */
package com.wellaren.helper;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Exception ex) {
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
