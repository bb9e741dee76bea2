/*
 * Builds an Accept-Language value from the device's locale list; an empty list gives an empty
 * string.
 */
package com.wellaren.manager;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

/** The device's languages as an HTTP Accept-Language value, most preferred first. */
public final class LanguageManager {
    private LanguageManager() {
    }

    public static String getHttpAcceptLanguages(Context context) {
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < locales.size(); i++) {
            String tag = locales.get(i).toLanguageTag();
            // Each later tag gets a weight 0.1 lower, down to 0.1 at least: en-US, de-DE, fr gives
            // "en-US,de-DE;q=0.9,fr;q=0.8". Locale.US keeps the decimal mark a dot.
            value.append(i == 0 ? tag : String.format(Locale.US, ",%s;q=%.1f", tag, Math.max(0.1, 1.0 - 0.1 * i)));
        }
        return value.toString();
    }
}
