/*
 * Each @JavascriptInterface method can be called by name from page script once an instance is
 * added to a web view. It passes its string arguments unchanged to the matching fillrJNI method of
 * the prompt given at construction. The page-event and cookie methods also pass this instance,
 * which lets a prompt find the web view it registered the instance for.
 */
package com.quatalor.browsersdk.model;

import android.webkit.JavascriptInterface;

/**
 * Retains the Javascript callbacks from a webpage that has the widget injected and forwards these on
 * to the {@link FillrBasePrompt}.
 */
public class JSNativeInterface {

    /**
     * Fixed at construction; every call below goes to this prompt.
     */
    private FillrBasePrompt mPrompt;

    /**
     * @param prompt the listener
     */
    public JSNativeInterface(FillrBasePrompt prompt) {
        mPrompt = prompt;
    }

    @JavascriptInterface
    public void setFields(final String values) {
        mPrompt.fillrJNISetFields(values);
    }

    @JavascriptInterface
    public void setFillResult(final String values) {
        mPrompt.fillrJNISetFillResult(values);
    }

    @JavascriptInterface
    public void setValues(final String fields, final String values) {
        mPrompt.fillrJNISetValues(fields, values);
    }

    @JavascriptInterface
    public void checkFields(final String fields) {
        mPrompt.fillrJNICheckFields(fields);
    }

    @JavascriptInterface
    public void fieldFocussed(final String fieldId) {
        mPrompt.fillrJNIFieldFocused(fieldId);
    }

    /**
     * Overloaded by argument count: a page call with two arguments reaches this method and the
     * prompt's url-aware variant.
     */
    @JavascriptInterface
    public void fieldFocussed(final String url, final String fieldId) {
        mPrompt.fillrJNIFieldFocused(url, fieldId);
    }

    @JavascriptInterface
    public void fieldBlurred(final String fieldId) {
        mPrompt.fillrJNIFieldBlurred(fieldId);
    }

    @JavascriptInterface
    public void setWidgetVersion(final String version) {
        mPrompt.fillrJNISetWidgetVersion(version);
    }

    @JavascriptInterface
    public void formMutation(final String json) {
        mPrompt.fillrJNIFormMutation(json);
    }

    @JavascriptInterface
    public void pageEvent(final String viewId, final String eventName, final String url, final String json) {
        // Passing this lets ToolbarAutofillPrompt look up the owning web view in viewCache, where
        // it is keyed by interface instance.
        mPrompt.fillrJNIPageEvent(viewId, eventName,url,json, this);
    }

    @JavascriptInterface
    public void getCookie(final String eventName, final String url) {
        mPrompt.fillrJNIGetCookie(eventName,url, this);
    }

    @JavascriptInterface
    public void storeCookie(final String viewId, final String eventName, final String url) {
        mPrompt.fillrJNIStoreCookie(viewId, eventName,url,this);
    }

    @JavascriptInterface
    public void activeElement(final String eventName) {
        mPrompt.fillrJNIActiveElement(eventName);
    }

}
