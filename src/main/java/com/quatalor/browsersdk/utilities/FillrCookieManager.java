package com.quatalor.browsersdk.utilities;

import android.webkit.CookieManager;

import java.net.URL;

/**
 * Reads the WebView cookie jar.
 */
public final class FillrCookieManager {

    private static FillrCookieManager instance;

    private FillrCookieManager() {
    }

    public static synchronized FillrCookieManager getInstance() {
        if (instance == null) {
            instance = new FillrCookieManager();
        }
        return instance;
    }

    /**
     * The "name=value; ..." cookie header for {@code url}, or null.
     */
    public String getAllCookies(String url) {
        return url == null ? null : CookieManager.getInstance().getCookie(url);
    }

    /**
     * The value of cookie {@code name} for {@code url}, or null when it is not set.
     */
    public String getCookieValue(String name, URL url) {
        String cookies = getAllCookies(url.toString());
        if (cookies == null || name == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            int equals = cookie.indexOf('=');
            if (equals > 0 && cookie.substring(0, equals).trim().equals(name)) {
                return cookie.substring(equals + 1).trim();
            }
        }
        return null;
    }
}
