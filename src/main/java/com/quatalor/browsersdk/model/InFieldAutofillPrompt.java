/*
 * Drives the in-field autofill prompt. Tracking a web view starts a widget download, runs
 * initializeWidget once the widget reports it was injected, and registers a JSNativeInterface so
 * page script can call back. Each finished page injects the widget again and sets isNewPage. A
 * focused field leads to requestFields, which runs the page's checkFields script. The page answers
 * through fillrJNICheckFields, which starts an external mapping service with an Intent carrying a
 * ResultReceiver, and the prompt is shown when the returned mappings contain fields. Several
 * base-class callbacks are left empty here.
 */
package com.quatalor.browsersdk.model;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specific implementation of the InFieldAutofillPrompt
 */
public class InFieldAutofillPrompt extends FillrBasePrompt {

    /**
     * Instantiate an autofill prompt
     *
     * @param fillr           The Fillr entry point class
     * @param fillrWebViewMapper Data object listing the current {@link FillrWebView}s attached to the SDK.
     */
    public InFieldAutofillPrompt(Fillr fillr, FillrAnalyticsManager analyticsManager, FillrWebViewMapper fillrWebViewMapper) {
        super(fillrWebViewMapper);
        mFillr = fillr;
    }

    @Override
    public void onTrackWebView(final FillrWebView fillrWebView) {
        // getFillrWidget may return null; then nothing is downloaded, but the JS interface below
        // is still attached.
        final FillrWidget widget = mFillr.getFillrWidget();
        if (widget != null) {
            // Setup waits for onWidgetInjected, so initializeWidget runs only after the widget
            // reports it is in the page.
            widget.setWidgetListener(new FillrWidget.FillrWidgetListener() {
                @Override
                public void onWidgetDownloaded(String content) {
                }

                @Override
                public void onWidgetInjected(FillrWebView web) {
                    initializeWidget(web);
                }
            });
            widget.download();
        }
        // Attached whether or not a widget exists, so page callbacks reach this prompt either way.
        fillrWebView.setJSInterface(new JSNativeInterface(this));
    }

    @Override
    public void onInjectJSInterface(FillrWebView fillrWebView) {
        fillrWebView.setJSInterface(new JSNativeInterface(this));
    }

    @Override
    public void onPageFinished(final FillrWebView fillrWebView) {
        FillrWidget widget = mFillr.getFillrWidget();
        widget.inject(fillrWebView);
        // The flag set here goes to the mapping service as the isnewpage extra in
        // fillrJNICheckFields.
        isNewPage = true;
    }

    @Override
    public void showPrompt() {
        // The script runs in the web view from getFillrWebView, which need not be the one that
        // reported fields.
        mFillr.getFillrWebView().loadJavascript("PopWidgetInterface.showPrompt();");
    }

    @Override
    public Fillr.FillrAutofillPromptMode getMode() {
        // Returns null, so this prompt reports no prompt mode.
        return null;
    }

    @Override
    public void setVisibility(Fillr.ToolbarViewVisibility visibility) {

    }

    @Override
    public void setEnabled(boolean newEnabledValue, boolean oldEnabledValue) {

    }

    @Override
    public void setFieldMappings(FillrMapping fillrMapping) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public void onFieldFocused() {

    }

    @Override
    public void fillrJNISetFields(final String fields) {
        // The page's field JSON goes unchanged to startProcess for the current web view.
        mFillr.startProcess(fields, mFillr.getFillrWebView());
    }

    @Override
    public void fillrJNISetValues(String fields, String values) {
        super.fillrJNISetValues(fields, values);
    }

    @Override
    public void fillrJNISetFillResult(String response) { }

    @Override
    public void fillrJNIFieldFocused(String fieldId) {
        // Every focus notification starts a fresh field check, whatever its fieldId.
        requestFields();
    }

    @Override
    public void fillrJNIFormMutation(String fieldId) {

    }

    @Override
    public void fillrJNIFieldBlurred(String fieldId) {

    }

    @Override
    public void fillrJNISetWidgetVersion(String version) {
        mFillr.setWidgetVersion(version);
    }

    @Override
    public void fillrJNICheckFields(String fields) {
        final String fieldsRequest = fields;
        // Posted to the UI thread because JavascriptInterface calls arrive on a background thread;
        // the Handler created inside is then bound to the main looper.
        mFillr.getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // The mappings string must hold a JSON object; a malformed one is caught
                        // and only printed, and the prompt stays hidden.
                        try {
                            JSONObject fieldsMappingResponse = new JSONObject(resultData.getString("mappings"));
                            // showPrompt runs only when hasFields reports true for the response.
                            if (hasFields(fieldsMappingResponse)) {
                                showPrompt();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                Intent requestMappingService = new Intent("com.quatalor.service.MappingRequestService");
                FillrIntentBuilder fillrIntentBuilder = mFillr.getIntentBuilder();
                // Without an intent builder, nothing is sent and no analytics event is recorded.
                if (fillrIntentBuilder != null) {
                    requestMappingService.setPackage(fillrIntentBuilder.getFillrCorePackageName());
                    requestMappingService.putExtra("receiver", resultReceiver);
                    // The builder adds its extras first, so the fields JSON and the page flag put
                    // afterwards win on any shared key.
                    fillrIntentBuilder.setIntentExtras(requestMappingService);
                    requestMappingService.putExtra("com.quatalor.jsonfields", fieldsRequest);
                    requestMappingService.putExtra("com.quatalor.isnewpage", isNewPage);
                    mFillr.getParentActivity().startService(requestMappingService);
                    // The tapped event is recorded when the service is started, not when the
                    // prompt appears.
                    mFillr.trackEvent(FillrAnalyticsEvents.FillrInFieldButtonTapped);
                }
            }
        });
    }

    private void requestFields() {
        mFillr.getParentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The try/catch keeps the page from throwing while PopWidgetInterface is undefined
                // and logs to the console instead.
                String script = "try { PopWidgetInterface.checkFields(); } catch (e) { console.log('Cannot check fields until widget is injected'); }";
                mFillr.getFillrWebView().loadJavascript(script);
                // The shown event is recorded whenever the script is queued, whether or not a
                // prompt follows.
                mFillr.trackEvent(FillrAnalyticsEvents.FillrInFieldButtonShown);
            }
        });
    }

    /**
     * The cookie, page-event and active-element callbacks are accepted and ignored by this prompt.
     */
    protected void fillrJNIGetCookie(String s, String s1, JSNativeInterface jsni) { }

    protected void fillrJNIStoreCookie(String s, String s1, String s2, JSNativeInterface jsni) { }

    protected void fillrJNIPageEvent(String s, String s1, String s2, String s3, JSNativeInterface jsni) { }

    protected void fillrJNIActiveElement(String s) {

    }

    @Override
    public void fillStarted() {

    }

    /**
     * Ignores both arguments and behaves like the one-argument focus callback.
     */
    protected void fillrJNIFieldFocused(String fieldName, String nodeID) {
        requestFields();
    }
}
