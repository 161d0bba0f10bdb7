/*
 * Maps a browser product-name string to one of four embedded-browser kinds, and keeps tooltip
 * state in the app's default shared preferences. getEmbeddedBrowser is a pure lookup.
 * markTooltipAsCompleted writes a shown flag and a dismissal timestamp, which
 * isTooltipAlreadyShown and getTooltipLastDismissDate read back.
 */
package com.quatalor.browsersdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;

public enum EmbeddedBrowser {

    DEFAULT,
    DOLPHIN,
    RAKUTEN,
    KLARNA;

    private static final String PREF_KEY_TUTORIAL = "com_quatalor_rakuten_help_tooltip";
    private static final String TOOLTIP_LAST_DISMISS_DATE_KEY = "com_quatalor_rakuten_help_tooltip_dismiss_date";

    /*
     * To identify the embedded browser
     */
    public static EmbeddedBrowser getEmbeddedBrowser(String browserProductName) {

        // A null name skips the switch, since switching on a null String would throw
        // NullPointerException, and leaves DEFAULT; an unmatched name also gives DEFAULT.
        EmbeddedBrowser embeddedBrowser = DEFAULT;

        if (browserProductName != null) {

            // Matching is exact and case-sensitive against fixed strings; two of the kinds accept
            // either of two values.
            switch (browserProductName) {

                case "caa4bd5f8250724734e6699e7d2172e5":
                case "40c9f340c4408360e0f242486f3aabe7":
                    embeddedBrowser = RAKUTEN;
                    break;
                case "NzIwOGQ2YTU3ODBlM2NiMGQ0Y2Y4YTE=":
                    embeddedBrowser = DOLPHIN;
                    break;
                case "21b1c5cfba87274ecae92ab3555a3cd8":
                case "4c35c58dde1ae30aed196c854af215a3":
                    embeddedBrowser = KLARNA;
                    break;
                default:
                    embeddedBrowser = DEFAULT;
                    break;
            }
        }

        return embeddedBrowser;
    }

    public static void markTooltipAsCompleted(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_KEY_TUTORIAL, true);
        // Stores the current time as epoch milliseconds; commit writes synchronously, so the value
        // can be read as soon as this returns.
        editor.putLong(TOOLTIP_LAST_DISMISS_DATE_KEY, Calendar.getInstance().getTime().getTime());
        editor.commit();
    }

    public static boolean isTooltipAlreadyShown(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_TUTORIAL, false);
    }

    public static Date getTooltipLastDismissDate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives -1 when nothing was stored, and the check below turns that, or any non-positive
        // value, into a null Date.
        Long dateLong = pref.getLong(TOOLTIP_LAST_DISMISS_DATE_KEY, -1L);
        Date date = null;
        if (dateLong > 0) {
            date = new Date(dateLong);
        }
        return date;
    }
}
