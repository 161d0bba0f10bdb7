/*
 * Keeps the autofill SDK's process-wide state in one lazily created singleton and routes web view
 * events through it. Tracking a view wraps it once in a FillrWebView held by the mapper, records
 * the application context and owning Activity, and informs the prompt controller. After each
 * finished page, the wrapper's fields are cleared; once the view's injection delay passes, a
 * main-thread Handler lets the prompt controller act and cart extraction run. Fields reported by
 * the widget come back through startProcess, are mapped on the main thread, and are then either
 * handed to the host listener or filled directly. The prompt controller, widgets, affiliate
 * interactor and analytics manager are built on first use, and changing the prompt mode or widget
 * source discards the matching ones.
 */
package com.quatalor.browsersdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.analytics.FillrAnalyticsManager;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.interactors.AffiliateInteractor;
import com.quatalor.browsersdk.model.DolphinFillrJSNativeInterface;
import com.quatalor.browsersdk.model.FillrBaseRequestInterceptor;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrCartInformationExtraction;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;
import com.quatalor.browsersdk.model.FillrWebViewMapper;
import com.quatalor.browsersdk.model.FillrWidget;
import com.quatalor.browsersdk.model.InFieldAutofillPrompt;
import com.quatalor.browsersdk.model.ToolbarAutofillPrompt;
import com.quatalor.core.utilities.AppPreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import timber.log.Timber;

/**
 * Entry point of the browser autofill SDK.
 * <p>
 * A tracked web view gets the widget script (asset FillrWidget-Android.js) injected when each page
 * finishes. The widget reports the page's form fields, which are mapped to profile namespaces.
 * With a profile data listener (headless mode) the host is told of each detected form and fills
 * it with {@link #performAutofillOnWebView}; without one, the form is filled from the stored
 * profile when the user taps the autofill button or the host calls {@link #triggerFill}.
 */
public class Fillr implements FillrOperations {

    /**
     * Never set directly: profileDataListener picks the mode. shouldShowAutofillPrompt,
     * processFields and getIntentBuilder branch on it.
     */
    public enum FillMode {
        /**
         * The SDK fills from the stored profile on request.
         */
        HEADFUL,
        /**
         * The host receives each form and decides what to fill.
         */
        HEADLESS
    }

    /**
     * Selects what getAutofillPromptController builds: IN_FIELD gives InFieldAutofillPrompt, and
     * any other value gives ToolbarAutofillPrompt.
     */
    public enum FillrAutofillPromptMode {
        TOOLBAR,
        IN_FIELD
    }

    public enum ToolbarViewVisibility {
        VISIBLE,
        INVISIBLE
    }

    public interface FillrProfileDataListener {
        /**
         * Called on the main thread once per form and page, and again after triggerFill.
         */
        void onFormDetected(FillrWebView webView, FillrMapping mapping);
    }

    public interface FormFilledListener {
        void onFormFilled(FillrWebView webView);
    }

    /**
     * notifyFieldFocusedListener passes currentWebView, which is null before any view is tracked
     * and after onDestroy.
     */
    public interface FormEventListener {
        void onFieldFocused(FillrWebView webView);
    }

    public interface CaptureValueListener {
        /**
         * Values the user typed, keyed by profile namespace.
         */
        void onValuesCaptured(Map<String, String> values);
    }

    /**
     * Created on first getInstance call under the class lock, then kept for the life of the
     * process.
     */
    private static Fillr instance;

    /**
     * Delayed page work and field processing are posted here. This moves them onto the main thread
     * and lets onPause and onDestroy cancel whatever is still pending.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps host view objects to their FillrWebView wrappers, so repeated calls for one view reuse
     * the same wrapper and its field state; it is cleared in onDestroy.
     */
    private final FillrWebViewMapper webViewMapper = new FillrWebViewMapper();
    private final FillrCartInformationExtraction cartExtraction = new FillrCartInformationExtraction();
    private final FillrToolbarManager toolbarManager = new FillrToolbarManager(this);

    /**
     * An application context, filled lazily from FillrApplication or from the first tracked View.
     */
    private Context context;
    /**
     * Null until initialise runs; each reader in this class checks for null before use.
     */
    private FillrConfig config;
    private boolean enabled = true;
    private FillMode fillMode = FillMode.HEADFUL;
    private FillrAutofillPromptMode promptMode = FillrAutofillPromptMode.TOOLBAR;
    private AutofillPromptInterface promptController;
    private FillrAuthenticationStore.WidgetSource widgetSource = FillrAuthenticationStore.WidgetSource.LOCAL_ASSET;
    /**
     * Both widgets are built on first use. They are dropped when the widget source changes, and
     * the cart scraper widget is also dropped by initialise, because its credentials come from
     * config.
     */
    private FillrWidget fillrWidget;
    private FillrWidget cartScraperWidget;
    /**
     * Set by register and onPageFinished, and used by startProcess when no wrapper is given.
     */
    private FillrWebView currentWebView;
    /**
     * A weak reference, so the singleton does not keep a finished Activity alive.
     */
    private WeakReference<Activity> parentActivity = new WeakReference<>(null);
    private FillrProfileDataListener profileDataListener;
    private FormFilledListener formFilledListener;
    private FormEventListener formEventListener;
    private CaptureValueListener captureValueListener;
    private FillrGeckoViewListener geckoViewListener;
    private AffiliateInteractor affiliateInteractor;
    private FillrAnalyticsManager analyticsManager;
    private String widgetVersion;
    private int toolbarDismissCountThreshold;

    private Fillr() {
    }

    public static synchronized Fillr getInstance() {
        if (instance == null) {
            instance = new Fillr();
        }
        return instance;
    }

    /**
     * Sets the developer keys and, optionally, the cart scraper credentials and affiliate links.
     */
    public void initialise(FillrConfig config) {
        // Dropping the cart scraper widget makes the next getCartScraperWidget call pick up the
        // new config's credentials.
        this.config = config;
        cartScraperWidget = null;
    }

    /**
     * The application context, once FillrApplication is initialised or a view is tracked.
     */
    public Context getContext() {
        // If FillrApplication has no context yet either, this stays null and is retried on the
        // next call.
        if (context == null) {
            context = FillrApplication.getInstance().getContext();
        }
        return context;
    }

    public String getDeveloperKey() {
        return config == null ? null : config.getDevKey();
    }

    public EmbeddedBrowser getEmbeddedBrowser() {
        return EmbeddedBrowser.getEmbeddedBrowser(getDeveloperKey());
    }

    // region enabling

    @Override
    public void setEnabled(boolean enabled) {
        boolean wasEnabled = this.enabled;
        this.enabled = enabled;
        // Passes both the new and the previous state, so the controller can tell an actual change
        // from a repeated call.
        getAutofillPromptController().setEnabled(enabled, wasEnabled);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enabled, and the page's URL is not switched off by the feature toggles.
     */
    public boolean isEnabled(FillrWebView webView) {
        // A null webView gives false, which lets callers pass a possibly null wrapper straight in.
        return enabled && webView != null && FeatureToggleManagerImp.getInstance().isUrlEnabled(webView.getUrl());
    }

    // endregion

    // region listeners and settings

    /**
     * Setting a listener switches the SDK to headless mode; null switches it back.
     */
    public void profileDataListener(FillrProfileDataListener listener) {
        profileDataListener = listener;
        // Example: passing null after a listener was set returns the SDK to HEADFUL, so detected
        // forms are filled from the stored profile again.
        fillMode = listener != null ? FillMode.HEADLESS : FillMode.HEADFUL;
    }

    public FillMode getFillMode() {
        return fillMode;
    }

    public void setCaptureValueListener(CaptureValueListener listener) {
        captureValueListener = listener;
    }

    public CaptureValueListener getCaptureValueListener() {
        return captureValueListener;
    }

    public void setCartInformationExtractionEnabled(boolean enabled) {
        cartExtraction.setEnabled(enabled);
    }

    public void setCartInformationExtractionListener(
            FillrCartInformationExtraction.FillrCartInformationExtractionListener listener) {
        cartExtraction.setListener(listener);
    }

    @Override
    public void setAutofillButton(@NonNull View button) {
        toolbarManager.setAutofillButton(button);
    }

    @Override
    public void setToolbarVisibility(ToolbarViewVisibility visibility) {
        getAutofillPromptController().setVisibility(visibility);
    }

    /**
     * Accepted when not negative.
     */
    @Override
    public boolean setFillrToolbarDismissCountThreshold(int dismissCountForESFIcon) {
        if (dismissCountForESFIcon < 0) {
            return false;
        }
        toolbarDismissCountThreshold = dismissCountForESFIcon;
        return true;
    }

    @Override
    public void setOnFormFilledListener(@NonNull FormFilledListener listener) {
        formFilledListener = listener;
    }

    @Override
    public void setToolbarEventListener(@NonNull FillrToolbarEventListener listener) {
        toolbarManager.setToolbarEventListener(listener);
    }

    @Override
    public void setFormEventListener(FormEventListener listener) {
        formEventListener = listener;
    }

    public void notifyFieldFocusedListener() {
        if (formEventListener != null) {
            formEventListener.onFieldFocused(currentWebView);
        }
    }

    @Override
    public void setWidgetSource(@NonNull FillrAuthenticationStore.WidgetSource widgetSource) {
        this.widgetSource = widgetSource;
        // Widgets built from the old source are discarded, so the next getter rebuilds them from
        // the new source.
        fillrWidget = null;
        cartScraperWidget = null;
    }

    @Override
    public FillrAuthenticationStore.WidgetSource getWidgetSource() {
        return widgetSource;
    }

    @Override
    public void setAutofillPromptMode(FillrAutofillPromptMode promptMode) {
        // A null mode, or the mode already in use, keeps the current controller. A real change
        // discards it, and the next getAutofillPromptController call builds the other kind.
        if (promptMode != null && promptMode != this.promptMode) {
            this.promptMode = promptMode;
            promptController = null;
        }
    }

    @Override
    public FillrAutofillPromptMode getAutofillPromptMode() {
        return promptMode;
    }

    @Override
    public AutofillPromptInterface getAutofillPromptController() {
        // The controller is built on first use with the prompt mode current at that moment.
        if (promptController == null) {
            promptController = promptMode == FillrAutofillPromptMode.IN_FIELD
                    ? new InFieldAutofillPrompt(this, getAnalyticsManager(), webViewMapper)
                    : new ToolbarAutofillPrompt(this, toolbarManager, webViewMapper);
        }
        return promptController;
    }

    @Override
    public boolean shouldShowAutofillPrompt() {
        return enabled && fillMode == FillMode.HEADFUL;
    }

    public void setWidgetVersion(String version) {
        widgetVersion = version;
        Timber.d("Fillr widget version %s", version);
    }

    // endregion

    // region tracking

    @Override
    public void injectJSInterface(@NonNull Object webview) {
        // The shorter overloads default to no JavaScript interface and no injection delay.
        injectJSInterface(webview, null, 0);
    }

    @Override
    public void injectJSInterface(@NonNull Object webview, DolphinFillrJSNativeInterface javascriptInterface) {
        injectJSInterface(webview, javascriptInterface, 0);
    }

    @Override
    public void injectJSInterface(@NonNull Object webview, int delay) {
        injectJSInterface(webview, null, delay);
    }

    @Override
    public void injectJSInterface(@NonNull Object webview, DolphinFillrJSNativeInterface javascriptInterface, int delay) {
        FillrWebView fillrWebView = register(webview, javascriptInterface, delay);
        // Injecting only notifies the prompt controller, whereas trackWebView also starts cart
        // extraction for the view.
        getAutofillPromptController().onInjectJSInterface(fillrWebView);
    }

    @Override
    public void trackWebView(@NonNull Object webview) {
        trackWebView(webview, null, 0);
    }

    @Override
    public void trackWebView(@NonNull Object webview, DolphinFillrJSNativeInterface javascriptInterface) {
        trackWebView(webview, javascriptInterface, 0);
    }

    /**
     * @param delay milliseconds between a page finishing and the widget being injected
     */
    @Override
    public void trackWebView(@NonNull Object webview, int delay) {
        trackWebView(webview, null, delay);
    }

    @Override
    public void trackWebView(@NonNull Object webview, DolphinFillrJSNativeInterface javascriptInterface, int delay) {
        FillrWebView fillrWebView = register(webview, javascriptInterface, delay);
        getAutofillPromptController().onTrackWebView(fillrWebView);
        cartExtraction.track(fillrWebView);
    }

    @Override
    public void trackGeckoView(@NonNull FillrGeckoViewListener messageListener) {
        geckoViewListener = messageListener;
    }

    /**
     * Registering the same view again reuses its wrapper and overwrites its interface and delay.
     * The view then becomes currentWebView.
     */
    private FillrWebView register(Object webview, DolphinFillrJSNativeInterface javascriptInterface, int delay) {
        FillrWebView fillrWebView = webViewFor(webview);
        fillrWebView.setDolphinInterface(javascriptInterface);
        fillrWebView.setInjectionDelay(delay);
        // A tracked object that is not a View is still wrapped, but it leaves context and
        // parentActivity unchanged.
        if (webview instanceof View) {
            Context viewContext = ((View) webview).getContext();
            // The first tracked View supplies the context, and its application context is stored
            // rather than the Activity.
            if (context == null) {
                context = viewContext.getApplicationContext();
            }
            Activity activity = findActivity(viewContext);
            // If no Activity is found, the previous reference is kept.
            if (activity != null) {
                parentActivity = new WeakReference<>(activity);
            }
        }
        currentWebView = fillrWebView;
        return fillrWebView;
    }

    private FillrWebView webViewFor(Object webview) {
        FillrWebView fillrWebView = webViewMapper.getFillrWebView(webview);
        // A wrapper is created only when the mapper has none for this object.
        if (fillrWebView == null) {
            fillrWebView = new FillrWebView(webview);
            webViewMapper.getWebviewReference(fillrWebView);
        }
        return fillrWebView;
    }

    /**
     * Walks the ContextWrapper chain. Example: a ContextThemeWrapper around an Activity yields
     * that Activity, while an application context ends the loop and gives null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Activity getParentActivity() {
        return parentActivity.get();
    }

    /**
     * The web view tracked or loaded last.
     */
    public FillrWebView getFillrWebView() {
        return currentWebView;
    }

    public FillrWidget getFillrWidget() {
        if (fillrWidget == null) {
            // Built with getContext(), which may still be null if no context is known yet.
            fillrWidget = new FillrWidget(getContext(), FillrWidget.WidgetType.FILLR, null, widgetSource);
        }
        return fillrWidget;
    }

    private FillrWidget getCartScraperWidget() {
        if (cartScraperWidget == null) {
            cartScraperWidget = new FillrWidget(getContext(), FillrWidget.WidgetType.CART_SCRAPER,
                    config == null ? null : config.getCSWidgetAuth(), widgetSource);
        }
        return cartScraperWidget;
    }

    // endregion

    // region web view callbacks

    /**
     * Reloads the feature toggles, which may have changed while the host was away.
     */
    @Override
    public void onResume() {
        Context current = getContext();
        if (current != null) {
            // Skipped while no context is known.
            FeatureToggleManagerImp.getInstance().updateFeatureToggles(current);
        }
    }

    /**
     * Drops widget injections still waiting for their delay.
     */
    public void onPause() {
        // removeCallbacksAndMessages(null) clears everything on this handler, including field
        // processing already posted by startProcess.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        // Forgets all wrappers, so a view seen later is wrapped afresh.
        webViewMapper.clear();
        currentWebView = null;
        parentActivity = new WeakReference<>(null);
    }

    @Override
    public void onPageFinished(@NonNull final Object webview) {
        final FillrWebView fillrWebView = webViewFor(webview);
        currentWebView = fillrWebView;
        // Clears field state left from the previous page in this wrapper.
        fillrWebView.resetFields();
        getAffiliateInteractor().finishLoadingPage(fillrWebView);
        final AutofillPromptInterface prompt = getAutofillPromptController();
        WebView webView = fillrWebView.getWebViewObject();
        if (webView != null) {
            // The prompt gets the WebView's own URL when the wrapper holds a WebView; onUrlChanged
            // then runs with the wrapper's URL in every case.
            prompt.setCurrentWebViewUrl(webView, webView.getUrl());
        }
        prompt.onUrlChanged(fillrWebView.getUrl());
        // Waits for the injection delay set when tracking. The runnable captured prompt, so it
        // still calls the same controller even if the prompt mode changes meanwhile.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prompt.onPageFinished(fillrWebView);
                // The enabled check happens when the runnable runs, not when the page finished.
                if (isEnabled(fillrWebView)) {
                    cartExtraction.onPageFinished(fillrWebView, getCartScraperWidget());
                }
            }
        }, fillrWebView.getInjectionDelay());
    }

    /**
     * Asks the widget for the page's fields again, so the form is detected (and, in headful mode,
     * filled) even if it was seen before.
     */
    @Override
    public void triggerFill(@NonNull Object webview) {
        // Unlike onPageFinished, this ignores an untracked view instead of wrapping it.
        FillrWebView fillrWebView = webViewMapper.getFillrWebView(webview);
        if (fillrWebView == null || !isEnabled(fillrWebView)) {
            return;
        }
        fillrWebView.resetFields();
        // Clearing the fields first lets the widget's fresh report be accepted as a new form.
        fillrWebView.loadJavascript("PopWidgetInterface.getFields();");
    }

    /**
     * Main-frame documents are loaded through the SDK's own connection only where the
     * EnableProxyRequestInterception toggle covers the URL; otherwise the WebView loads the
     * request itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(@NonNull WebView view, @NonNull WebResourceRequest request) {
        FeatureToggleManager toggles = FeatureToggleManagerImp.getInstance();
        // Returns null, so the WebView loads the request itself, when the SDK is off, the request
        // is not for the main frame, the TLS proxy is disabled, or the URL is not covered by the
        // toggle.
        if (!enabled || !request.isForMainFrame() || toggles.isTlsProxyDisabled()
                || !toggles.isTLSInterceptionEnabled(request.getUrl().toString())) {
            return null;
        }
        FillrBaseRequestInterceptor interceptor = new FillrBaseRequestInterceptor();
        String body = interceptor.intercept(request);
        // If the interceptor gives no body, the request also falls back to the WebView's own
        // loading.
        return body == null ? null : interceptor.wrapResponse(body, null);
    }

    /**
     * No TLS proxy runs in this app, so certificate errors are never resolved here.
     */
    @Override
    public boolean onReceivedSslError(@NonNull WebView view, @NonNull SslErrorHandler handler, @NonNull SslError error) {
        return false;
    }

    public void processAffiliateForURL(String url, Object webview) {
        // Needs a config with affiliates enabled and a URL that the toggles do not exclude.
        if (config == null || !config.isAffiliateEnabled()
                || FeatureToggleManagerImp.getInstance().isAffiliateDisabledForUrl(url)) {
            return;
        }
        FillrWebView fillrWebView = webViewFor(webview);
        AffiliateInteractor interactor = getAffiliateInteractor();
        if (interactor.shouldCreateAffiliateLinkFor(url, fillrWebView)) {
            // The interactor decides per URL and wrapper whether a link is created.
            interactor.createAffiliateLink(url, fillrWebView);
        }
    }

    /**
     * Built on first use around a mapping client bound to this instance, then reused.
     */
    private AffiliateInteractor getAffiliateInteractor() {
        if (affiliateInteractor == null) {
            affiliateInteractor = new AffiliateInteractor(new FillrMappingServiceClient(this));
        }
        return affiliateInteractor;
    }

    public void onFieldFocussed(JSONObject message) {
        getAutofillPromptController().onFieldFocused();
    }

    public void onUrlChangedListener(String url) {
        getAutofillPromptController().onUrlChanged(url);
    }

    // endregion

    // region forms

    @Override
    public void startProcess(@NonNull String fields) {
        startProcess(fields, null);
    }

    /**
     * Handles the fields the widget reported (on any thread): maps them and, when the profile can
     * fill some, hands the form to the host (headless) or fills it (headful).
     */
    @Override
    public void startProcess(@NonNull final String fields, @Nullable final FillrWebView fillrWebView) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The wrapper is chosen when the runnable runs, so the fallback is whichever view
                // is current at that moment.
                processFields(fields, fillrWebView != null ? fillrWebView : currentWebView);
            }
        });
    }

    private void processFields(String fields, FillrWebView fillrWebView) {
        // isEnabled returns false for a null wrapper, so acceptFields is reached only with a
        // wrapper.
        if (!isEnabled(fillrWebView) || !fillrWebView.acceptFields(fields)) {
            return;
        }
        FillrMapping mapping;
        try {
            // Unreadable field JSON ends processing without a prompt update.
            mapping = new FillrMapping(new FillrMappingServiceClient(this).getMappings(fields));
        } catch (JSONException e) {
            Timber.e(e, "Unreadable fields");
            return;
        }
        // The controller receives the mapping even when it has no fields.
        getAutofillPromptController().setFieldMappings(mapping);
        if (!mapping.hasFields()) {
            return;
        }
        // In headless mode with no listener set, the form is neither filled nor reported.
        if (fillMode == FillMode.HEADLESS) {
            if (profileDataListener != null) {
                profileDataListener.onFormDetected(fillrWebView, mapping);
            }
        } else {
            performAutofillOnWebView(fillrWebView, mapping);
        }
    }

    /**
     * Sends the mapped values to the widget, which sets them in the page: the host's profile data
     * where given, the stored profile otherwise.
     */
    @Override
    public void performAutofillOnWebView(FillrWebView webView, FillrMapping mapping) {
        if (webView == null || mapping == null) {
            return;
        }
        JSONObject values;
        try {
            values = mapping.getFillValues(getContext());
        } catch (JSONException e) {
            Timber.e(e, "Fill values not built");
            return;
        }
        // An empty value set fills nothing, and the forms-filled count and listener are left
        // untouched.
        if (values.length() == 0) {
            return;
        }
        getAutofillPromptController().fillStarted();
        // The values object is written into the script as its JSON text.
        webView.loadJavascript("PopWidgetInterface.fill(" + values + ");");
        // The forms-filled count is raised only when a context is known.
        if (getContext() != null) {
            new AppPreferenceStore(getContext()).incrementFormsFilled();
        }
        if (formFilledListener != null) {
            formFilledListener.onFormFilled(webView);
        }
    }

    // endregion

    // region services

    /**
     * Null until a context is known.
     */
    @Override
    public FillrIntentBuilder getIntentBuilder() {
        Context current = getContext();
        // The boolean passed tells the builder whether the SDK is in headless mode.
        return current == null ? null : new FillrIntentBuilder(current, getDeveloperKey(),
                config == null ? null : config.getSecretKey(), fillMode == FillMode.HEADLESS);
    }

    /**
     * Opens the store page of the SDK core's package, from the parent activity.
     */
    @Override
    public void downloadFillrApp() {
        Activity activity = getParentActivity();
        FillrIntentBuilder intentBuilder = getIntentBuilder();
        // Without an Activity or a known context, nothing is opened.
        if (activity == null || intentBuilder == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + intentBuilder.getFillrCorePackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.w("No store app to open");
        }
    }

    @Override
    public FillrBrowserProperties getBrowserProps() {
        Context current = getContext();
        if (current == null) {
            return null;
        }
        String version = null;
        try {
            // If the lookup fails, version stays null and the label is still returned.
            version = current.getPackageManager().getPackageInfo(current.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.w("Own package not found");
        }
        return new FillrBrowserProperties(current.getApplicationInfo().loadLabel(current.getPackageManager()).toString(),
                version);
    }

    public void trackEvent(FillrAnalyticsEvents event, String... params) {
        getAnalyticsManager().trackEvent(event, params);
    }

    private FillrAnalyticsManager getAnalyticsManager() {
        // Built on first use, either here or when the in-field prompt controller is created.
        if (analyticsManager == null) {
            analyticsManager = new FillrAnalyticsManager(this);
        }
        return analyticsManager;
    }

    // endregion
}
