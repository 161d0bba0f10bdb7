/*
 * Runs the toolbar form of the autofill prompt. Tracking a web view starts a widget download and
 * records a JSNativeInterface in viewCache, so later page callbacks can be traced back to their
 * view. Each finished page injects the widget again and resets the per-page focus and mapping
 * state. Page callbacks drive three paths: field JSON starts the fill process, form mutations ask
 * the page for its fields again, and field checks ask the mapping client whether fillable fields
 * exist so it can set the toolbar flag. Focus events, together with the last mapping set through
 * setFieldMappings, fire a delayed focused-field notification. Page events for one embedded
 * browser type are cached per view or sent to the service.
 */
package com.quatalor.browsersdk.model;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.EmbeddedBrowser;
import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.FillrContentType;
import com.quatalor.browsersdk.FillrToolbarManager;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.utilities.FillrCookieManager;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ToolbarAutofillPrompt extends FillrBasePrompt {

    /**
     * Milliseconds during which fillStarted holds back focus notifications.
     */
    public static final int    FILL_DELAY          = 1500;
    /**
     * When the page's options string contains this token and the prompt is headfull,
     * fillrJNISetFields does nothing.
     */
    private static final String SUPPRESS_FILL_VIEW = "suppressFillView";
    /**
     * Maps each registered interface to its web view, so page-event and cookie callbacks, which
     * receive the interface, can find their view; weak keys let entries go once the interface is
     * no longer referenced elsewhere.
     */
    private Map<JSNativeInterface, FillrWebView> viewCache;
    /**
     * Hold each view's last click JSON and last LOAD url, written by fillrJNIPageEvent and cleared
     * by handlePageEventForView; the synchronized wrappers guard each single map call, since
     * WeakHashMap itself is not thread-safe.
     */
    private Map<View, String>                    clickCache;
    private Map<View, String>                    urlCache;
    private FillrToolbarManager mFillrToolbarManager;
    private FillrMappingServiceClient mClient;

    /**
     * Milliseconds between a fillable focus and the listener notification.
     */
    public static final int FIELD_FOCUS_DELAY_LISTENER = 500;
    private String lastFieldClicked;
    private FillrMapping lastFillrMapping;

    /**
     * True while a notification is pending or a fill has just started; while set, notifyListener
     * schedules nothing.
     */
    private boolean fieldFocusedListenerFlag = false;
    /**
     * Set by every focus callback and reset for each page, so a mapping that arrives after the
     * focus can still fire the notification.
     */
    private boolean fieldHasFocus = false;

    /**
     * Instantiate an autofill prompt
     *
     * @param fillr                The Fillr entry point class
     * @param fillrToolbarManager  handler to the Toolbar manager interface
     * @param fillrWebViewMapper   Data object listing the current {@link FillrWebView}s attached to the SDK.
     */

    public ToolbarAutofillPrompt(Fillr fillr, FillrToolbarManager fillrToolbarManager, FillrWebViewMapper fillrWebViewMapper) {
        super(fillrWebViewMapper);
        mFillr = fillr;
        mFillrToolbarManager = fillrToolbarManager;
        mClient = new FillrMappingServiceClient(mFillr);
        viewCache = new WeakHashMap<>();
        clickCache = Collections.synchronizedMap(new WeakHashMap<View, String>());
        urlCache = Collections.synchronizedMap(new WeakHashMap<View, String>());
    }
    @Override
    public void onTrackWebView(final FillrWebView fillrWebView) {
        FillrWidget widget = mFillr.getFillrWidget();
        if (widget != null) {
            widget.setWidgetListenerPrompt(new FillrWidget.FillrWidgetListener() {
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
        JSNativeInterface jsNativeInterface = new JSNativeInterface(this);
        fillrWebView.setJSInterface(jsNativeInterface);
        // The same instance serves as the web view's JS object and as the viewCache key, and later
        // callbacks pass it back for the lookup.
        viewCache.put(jsNativeInterface, fillrWebView);
    }

    @Override
    public void onInjectJSInterface(final FillrWebView fillrWebView) {
        JSNativeInterface jsNativeInterface = new JSNativeInterface(this);
        fillrWebView.setJSInterface(jsNativeInterface);
        viewCache.put(jsNativeInterface, fillrWebView);
    }

    @Override
    public void onPageFinished(final FillrWebView fillrWebView) {
        // A disabled web view gets no widget injection, and its per-page state is not reset.
        boolean enabled = Fillr.getInstance().isEnabled(fillrWebView);
        if (!enabled) {
            return;
        }
        fillrWebView.setFillrJSClient();
        FillrWidget widget = mFillr.getFillrWidget();
        widget.inject(fillrWebView);
        isNewPage = true;
        // With the mapping and focus cleared, no focus notification fires on the new page until
        // setFieldMappings supplies fresh mappings.
        lastFillrMapping = null;
        fieldHasFocus = false;
    }

    @Override
    public void onUrlChanged(String url) {
        if (mFillrToolbarManager != null) {
            mFillrToolbarManager.urlChanged(url);
        }
    }

    @Override
    public void setEnabled(boolean newEnabledValue, boolean oldEnabledValue) {
        // Analytics fire only on a change: true after false records the enabled event, while true
        // after true only shows the toolbar again.
        if (newEnabledValue) {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.VISIBLE);
            if (!oldEnabledValue) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarEnabled);
            }
        } else {
            mFillr.setToolbarVisibility(Fillr.ToolbarViewVisibility.INVISIBLE);
            if (oldEnabledValue) {
                mFillr.trackEvent(FillrAnalyticsEvents.FillrToolbarDisabled);
            }
        }
    }

    @Override
    public void setVisibility(Fillr.ToolbarViewVisibility visibility) {
        // Any visibility other than VISIBLE hides the toolbar.
        mFillrToolbarManager.setToolbarVisible(visibility == Fillr.ToolbarViewVisibility.VISIBLE);
    }

    @Override
    public Fillr.FillrAutofillPromptMode getMode() {
        return Fillr.FillrAutofillPromptMode.TOOLBAR;
    }

    @Override
    public void onFieldFocused() {
        mFillrToolbarManager.fieldFocused();
    }

    @Override
    public void fillrJNISetFields(String fields) {
        try {
            JSONObject values = new JSONObject(fields);
            if (values.has("options")) {
                String settings = values.getString("options");
                // In headfull mode a request carrying the suppress option is dropped; in headless
                // mode it still starts the process.
                if (isHeadfull() && settings.contains(SUPPRESS_FILL_VIEW)) {
                    return;
                }
            }

            // With a view_id, the process runs on the web view mapped to that id; without one,
            // startProcess is called with no view.
            if (values.has("view_id")) {
                String viewId = safelyGetViewId(values);
                FillrWebView fillrWebView = mWebViewMapper.getWebViewForId(viewId);
                mFillr.startProcess(fields, fillrWebView);
            } else {
                mFillr.startProcess(fields);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void fillrJNISetFillResult(String response) {
        mFillr.trackEvent(FillrAnalyticsEvents.FillrFillResult, response);
    }

    @Override
    public void fillrJNIFieldFocused(String fieldId) {
        // This variant leaves lastFieldClicked unchanged, so fillability is judged on the field
        // clicked before.
        onFieldFocused();
        notifyListener();
    }

    @Override
    protected void fillrJNIFieldFocused(String url, String fieldId) {
        lastFieldClicked = fieldId;
        onFieldFocused();
        notifyListener();
    }

    private void notifyListener() {
        fieldHasFocus = true;
        // Only one notification can be pending: two fillable focuses 100 ms apart give one
        // notification, 500 ms after the first.
        if (!fieldFocusedListenerFlag && fieldInFocusIsFillable()) {
            fieldFocusedListenerFlag = true;
                Handler delay = new Handler(Looper.getMainLooper());
                delay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The flag clears before notifying, so a focus that arrives after this has
                        // run can schedule another notification.
                        fieldFocusedListenerFlag = false;
                        mFillr.notifyFieldFocusedListener();
                    }
                }, FIELD_FOCUS_DELAY_LISTENER);
        }
    }

    boolean fieldInFocusIsFillable() {
        // Both a mapping and a clicked field id are needed; without either, the field counts as
        // not fillable.
        if (mFillr != null && lastFillrMapping != null && lastFieldClicked != null) {
            return lastFillrMapping.isFieldFillable(lastFieldClicked);
        }

        return false;
    }

    @Override
    public void fillrJNISetWidgetVersion(String version) {
        mFillr.setWidgetVersion(version);
    }

    @Override
    public void fillrJNIFormMutation(String json) {
        try {
            JSONObject values = new JSONObject(json);
            // viewId is null when the JSON has no view_id; UUID.fromString then throws inside the
            // runnable, and the error is logged.
            final String viewId = safelyGetViewId(values);
            Activity act = mFillr.getParentActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FillrWebView fillrWebView = mWebViewMapper.getByUUID(UUID.fromString(viewId));
                            if (fillrWebView != null) {
                                // In headfull mode the suppress option is passed to getFields; if
                                // the reply's options carry it, fillrJNISetFields ignores the
                                // reply.
                                String options = isHeadfull() ? "'options=suppressFillView'" : "";
                                fillrWebView.loadJavascript("PopWidgetInterface.getFields(" + options + ");");
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    @Override
    public void fillrJNIFieldBlurred(String fieldId) {
        // Blurring a field runs the page's field check again, in headfull mode only.
        triggerCheckFields();
    }

    @Override
    public void fillrJNICheckFields(final String fields) {
        sendRequestForToolbarDisplay(fields);
    }

    private void sendRequestForToolbarDisplay(final String fields) {
        // Headless mode sends no request and leaves the toolbar flag as it was.
        if (isHeadfull()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Created on the main thread, so new Handler() binds to the main looper
                        // and the result is delivered there.
                        ResultReceiver rawResultServiceCallback = new ResultReceiver(new Handler()) {
                            @Override
                            protected void onReceiveResult(int resultCode, Bundle bundle) {
                                // A null bundle, or a raw_response that is not a JSON object,
                                // leaves the flag unchanged.
                                if (bundle != null) {
                                    try {
                                        JSONObject fieldsMappingRaw = new JSONObject(bundle.getString("raw_response"));
                                        if (mFillrToolbarManager != null) {
                                            mFillrToolbarManager.setFillableFieldsFlag(hasFields(fieldsMappingRaw));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        getClient().getMappingsForToolBarDisplay(fields, rawResultServiceCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Both getters return null for a view with no cached data, including after
     * handlePageEventForView has cleared it.
     */
    public String getLastUrlForWebview(WebView webView) {
        return urlCache.get(webView);
    }

    public String getLastClickForWebview(WebView webView) {
        return clickCache.get(webView);
    }

    public void handlePageEventForView(WebView webView, WebResourceResponse resp) {
        if (webView == null || resp == null) {
            return;
        }

        // Only responses whose MIME type matches the event content type, ignoring case, are
        // treated as page events.
        if (FillrContentType.EVENT_CONTENT.getMime().equalsIgnoreCase(resp.getMimeType())) {
            try {
                JSONObject eventData = FillrUtils.parsedJsonOrNull(FillrUtils.streamToString(resp.getData()));
                if (eventData != null) {
                    dispatchPageEvent(eventData);
                    // The view's cache is cleared only after a parsed event has been dispatched; a
                    // body that does not parse leaves it in place.
                    clearCachedDataForView(webView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fillStarted() {
        // Holds back focus notifications for FILL_DELAY ms, because notifyListener schedules
        // nothing while the flag is set.
        fieldFocusedListenerFlag = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fieldFocusedListenerFlag = false;
            }
        }, FILL_DELAY);
    }

    public void setFieldMappings(FillrMapping fillrMapping) {
        lastFillrMapping = fillrMapping;
        if (lastFillrMapping != null) {
            // A mapping that arrives while a field has focus runs the check now, since the focus
            // callback may have run before any mapping existed.
            if (fieldHasFocus) {
                notifyListener();
            }
        }
    }

    protected void fillrJNIPageEvent(String viewId, String eventName, String url, String json, JSNativeInterface jsni) {
        Fillr fillr = Fillr.getInstance();
        // Page events are handled only for one embedded browser type; for any other, the call does
        // nothing.
        if (fillr != null && fillr.getEmbeddedBrowser() == EmbeddedBrowser.RAKUTEN) {
            JSONObject jsonObject = FillrUtils.parsedJsonOrNull(json);
            FillrWidgetPageEvent type = FillrWidgetPageEvent.eventForName(eventName);
            FillrWebView fillrWebView = viewCache.get(jsni);
            View activeView = null;
            // The view comes from the cache keyed by the calling interface, so events from an
            // interface that was never tracked are dropped.
            if (fillrWebView != null && fillrWebView.getWebView() instanceof View) {
                activeView = (View) fillrWebView.getWebView();
            }
            if (activeView != null && type != null && type.isValidWithJson(jsonObject) && !TextUtils.isEmpty(url)) {
                // CLICK events are only cached as raw JSON per view; other valid types are built
                // into a payload and sent, and LOAD also records the url.
                if (type == FillrWidgetPageEvent.CLICK) {
                    clickCache.put(activeView, json);
                } else {
                    try {
                        if (type == FillrWidgetPageEvent.LOAD) {
                            urlCache.put(activeView, url);
                        }
                        FillrPageEventPayloadBuilder builder = FillrPageEventPayloadBuilder.create(url, type).setExtraInfo(jsonObject);
                        JSONObject payload = builder.buildJson();
                        if (payload != null) {
                            dispatchPageEvent(payload);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected void fillrJNIGetCookie(String cookieName, String url, JSNativeInterface jsni) {
        try {
            FillrWebView fillrWebView = viewCache.get(jsni);
            FillrCookieManager fillrCookieManager = FillrCookieManager.getInstance();
            String cookieValue = fillrCookieManager.getCookieValue(cookieName, new URL(url));
            // Only cookies of the page's own host (or a host under it) go back into the page.
            String pageUrl = fillrWebView == null ? null : getCurrentUrl(fillrWebView.getWebViewObject());
            String pageHost = pageUrl == null ? null : new URL(pageUrl).getHost();
            String host = new URL(url).getHost();
            if (cookieValue != null && pageHost != null && (host.equals(pageHost) || host.endsWith("." + pageHost))) {
                // max-age 14400 seconds is four hours, and path=/ makes the cookie visible across
                // the whole site.
                String cookieString = cookieName + "=" + cookieValue + "; path=/; max-age=14400";
                // Wrapping the cookie in a JSON array quotes and escapes the string, so it forms a
                // valid script argument.
                JSONArray args = new JSONArray();
                args.put(cookieString);
                fillrWebView.loadJavascript("PopWidgetInterface.addCookie(" + args.toString() + ");");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void fillrJNIStoreCookie(String cookieName, String cookieValue, String url, JSNativeInterface jsni) {

    }

    protected void fillrJNIActiveElement(String cookieName) {

    }

    private String safelyGetViewId(JSONObject json) throws JSONException {
        String viewId = null;
        if (json != null && json.has("view_id")) {
            viewId = json.getString("view_id");
            // Characters other than hex digits and hyphens are removed: "ab-12'x" becomes "ab-12".
            viewId = viewId.replaceAll("[^0-9a-fA-F\\-]", "");
        }
        return viewId;
    }

    private void dispatchPageEvent(JSONObject eventData) {
        // The callback ignores any result, so the send does not wait for or act on a reply.
        ResultReceiver callback = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) { }
        };
        getClient().sendPageEvent(eventData, callback);
    }

    private void clearCachedDataForView(WebView view) {
        urlCache.remove(view);
        clickCache.remove(view);
    }

    private FillrMappingServiceClient getClient() {
        // The client is recreated lazily if the field is null.
        if(mClient == null) {
            mClient = new FillrMappingServiceClient(mFillr);
        }
        return mClient;
    }

    private boolean isHeadfull() {
        // Headfull means an activity exists and the fill mode is not HEADLESS; a null mFillr
        // counts as not headfull.
        return mFillr != null && mFillr.getParentActivity() != null && mFillr.getFillMode() != Fillr.FillMode.HEADLESS;
    }

    void initializeWidget(FillrWebView fillrWebView) {
        super.initializeWidget(fillrWebView);
        // After the base setup, the field check runs so the toolbar flag reflects the page that
        // was just injected.
        triggerCheckFields();
    }

    private void triggerCheckFields() {
        if (isHeadfull()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The script runs in the web view from getFillrWebView, which may differ from
                    // the one just initialized.
                    if (mFillr != null && mFillr.getFillrWebView() != null) {
                        String script = "try { PopWidgetInterface.checkFields(); } catch (e) { console.log('Cannot check fields until widget is injected'); }";
                        mFillr.getFillrWebView().loadJavascript(script);
                    }
                }
            });
        }
    }

    /**
     * The toolbar has no separate prompt to show, so this does nothing.
     */
    public void showPrompt() { }
}
