package com.quatalor.browsersdk.model;

/**
 * A browser's own JavaScript bridge, for browsers whose views are not android.webkit.WebView.
 */
public interface DolphinFillrJSNativeInterface {

    void addJavascriptInterface(Object object, String name);

    void loadJavascript(String script);
}
