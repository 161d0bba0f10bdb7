/*
 * Shared base for autofill prompts that are driven by callbacks from page JavaScript. Subclasses
 * implement the fillrJNI hooks and showPrompt. This class supplies value capture, a field check on
 * JSON, widget setup and a per-view URL cache. mFillr and mWebViewMapper are used without null
 * checks, so mFillr must be assigned before fillrJNISetValues or initializeWidget runs. The
 * isNewPage flag travels with captured values and is reset only after a send reports it cleared.
 */
package com.quatalor.browsersdk.model;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quatalor.browsersdk.Fillr;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.utilities.FillrCookieManager;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class FillrBasePrompt implements AutofillPromptInterface {

    public static final String TAG = "FillrBasePrompt";

    // Store the last url visited for a webview
    private Map<View, String> currentUrlCache;
    static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    static final String EXTRA_NEW_PAGE = "com.quatalor.isnewpage";

    /**
     * Forwarded with each value upload and stays true until sendValuesToProfile returns true.
     * After that it is cleared, so later uploads from the same page are not flagged as new.
     */
    protected boolean isNewPage = false;

    Fillr mFillr;
    FillrWebViewMapper mWebViewMapper;

    FillrBasePrompt(FillrWebViewMapper mapper) {
        mWebViewMapper = mapper;
        // Weak keys let an entry disappear once its WebView is otherwise unreachable, so no
        // removal call is needed when a view goes away.
        currentUrlCache = new WeakHashMap<View, String>();
    }

    /**
     * Sends form values to the profile
     */
    public void fillrJNISetValues(String formIdentifier, String formData) {
        // In headless mode, values are sent only when a capture value listener is registered; in
        // every other fill mode they are always sent.
        if (mFillr.getFillMode() == Fillr.FillMode.HEADLESS && mFillr.getCaptureValueListener() == null) {
            return;
        }


        // A new client is built for each call, and its boolean result alone decides whether the
        // new-page flag is cleared.
        boolean cleared = new FillrMappingServiceClient(mFillr).sendValuesToProfile(formIdentifier, formData, this.isNewPage);
        if (cleared) {
            this.isNewPage = false;
        }
    }

    protected abstract void fillrJNIFieldFocused(String hashedUrl);

    protected abstract void fillrJNIFormMutation(String value);

    protected abstract void fillrJNIActiveElement(String value);

    protected abstract void fillrJNIGetCookie(String screenId, String key, JSNativeInterface jsNativeInterface);

    protected abstract void fillrJNISetFillResult(String value);

    protected abstract void fillrJNISetWidgetVersion(String value);

    protected abstract void fillrJNIStoreCookie(String screenId, String key, String value, JSNativeInterface jsInterface);

    protected abstract void fillrJNIPageEvent(String eventName, String formName, String data, String originUrl, JSNativeInterface jsInterface);

    protected abstract void showPrompt();

    protected abstract void fillrJNIFieldFocused(String hashedUrl, String focusedElement);

    protected abstract void fillrJNICheckFields(String value);

    protected abstract void fillrJNISetFields(String value);

    protected abstract void fillrJNIFieldBlurred(String hashedUrl);

    /**
     * Used to detect if the JSON string contains any fields that aren't ignored
     */
    protected boolean hasFields(String json) {
        // Malformed JSON is logged and counts as having no fields.
        boolean isFields = false;

        try {
            JSONObject value = new JSONObject(json);
            isFields = hasFields(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isFields;
    }

    /**
     * Used to detect if there is any valid fields in the JSON object
     */
    protected boolean hasFields(JSONObject jsonObject) {
        int fieldCount = 0;
        JSONArray fields;

        try {
            // A missing or non-array "fields" key means no fields.
            fields = jsonObject.getJSONArray("fields");
        } catch (JSONException e) {
            Timber.v(e.getMessage());
            return false;
        }
        for (int i = 0; i < fields.length(); i++) {
            try {
                // An entry that is not an object, or that lacks a string "param", is logged and
                // skipped. Only entries whose param is not "ignore" are counted. For example,
                // [{param:"ignore"},{param:"email"}] counts 1 and returns true, while an array
                // made only of ignored entries returns false.
                JSONObject field = fields.getJSONObject(i);
                // check we have a field and it isn't ignored
                if (field != null && !field.getString("param").equals("ignore")) {
                    fieldCount++;
                }
            } catch (JSONException e) {
                Timber.d(e.getMessage());
            }
        }
        return fieldCount > 0;
    }

    void initializeWidget(FillrWebView webView) {
        // The mapper supplies the view id. It is stored on the WebView and passed to the page's
        // PopWidgetInterface before setupEvents and version are called, in that order.
        String viewId = mWebViewMapper.getWebviewReference(webView);
        webView.setViewId(viewId);
        // assign the view id to the JS object
        webView.loadJavascript("PopWidgetInterface.setViewId(new String('" + viewId + "'))");
        webView.loadJavascript("PopWidgetInterface.setupEvents(window);");
        webView.loadJavascript("PopWidgetInterface.version();");

        if (!webView.inRunningProxy()) {
            String cookies = FillrCookieManager.getInstance().getAllCookies(webView.getUrl());
            JSONArray cookieArray = new JSONArray();
            if (!TextUtils.isEmpty(cookies)) {
                cookieArray.put(cookies);
            }
        }

        // Only in headless mode does setup also start DOM monitoring and request the page's fields
        // immediately.
        if (mFillr.getFillMode() == Fillr.FillMode.HEADLESS) {
            //Look for changes on the DOM
            webView.loadJavascript("PopWidgetInterface.startMonitor();");

            // Initiate a check on the Fields
            webView.loadJavascript("PopWidgetInterface.getFields();");
        }
    }

    @Override
    public void setCurrentWebViewUrl(WebView webView, String url) {
        // Null views or URLs are ignored rather than stored, so a later getCurrentUrl keeps
        // returning the previous URL for that view.
        if (currentUrlCache != null && webView != null && url != null) {
            currentUrlCache.put(webView, url);
        }
    }

    @Override
    public String getLastUrlForWebview(WebView webView) {
        //not implemented here
        return null;
    }

    @Override
    public String getCurrentUrl(WebView webView) {
        // Returns null for a null view or for a view never recorded through setCurrentWebViewUrl.
        if (webView != null && currentUrlCache != null) {
            return currentUrlCache.get(webView);
        }
        return null;
    }

    @Override
    public String getLastClickForWebview(WebView webView) {
        //not implemented here
        return null;
    }

    @Override
    public void handlePageEventForView(WebView webView, WebResourceResponse webResourceResponse) {
        //not implemented here
    }
}
