/*
 * Declares the calls an autofill prompt controller must support: switching it on or off
 * (optionally over the user's preference), setting toolbar visibility, tracking each WebView's
 * current URL and last click, reacting to JS interface injection, page finish, field focus, URL
 * changes and page responses, and receiving field mappings and the start of a fill.
 */
package com.quatalor.browsersdk.controllers;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;

public interface AutofillPromptInterface {
    void setEnabled(boolean isEnabled, boolean overrideUserPreference);

    void setVisibility(Fillr.ToolbarViewVisibility visibility);

    String getCurrentUrl(WebView webView);

    void onTrackWebView(FillrWebView webView);

    void setCurrentWebViewUrl(WebView webView, String url);

    String getLastClickForWebview(WebView webView);

    Fillr.FillrAutofillPromptMode getMode();

    void onInjectJSInterface(FillrWebView webView);

    void onPageFinished(FillrWebView webView);

    void onFieldFocused();

    String getLastUrlForWebview(WebView webView);

    void onUrlChanged(String url);

    void handlePageEventForView(WebView view, WebResourceResponse response);

    void setFieldMappings(FillrMapping response);

    void fillStarted();
}
