/*
 * Package-private contract for the SDK's core operations: enable state, toolbar and prompt
 * settings, listeners, attaching to WebViews or a GeckoView, and WebView lifecycle and request
 * callbacks. It also covers starting the process for a URL and filling a WebView from a mapping.
 * Several methods take the view as a plain Object, so one signature accepts any view type.
 */
package com.quatalor.browsersdk;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatalor.browsersdk.controllers.AutofillPromptInterface;
import com.quatalor.browsersdk.model.DolphinFillrJSNativeInterface;
import com.quatalor.browsersdk.model.FillrBrowserProperties;
import com.quatalor.browsersdk.model.FillrIntentBuilder;
import com.quatalor.browsersdk.model.FillrMapping;
import com.quatalor.browsersdk.model.FillrWebView;

interface FillrOperations {
	void	setEnabled(boolean enabled);
	boolean isEnabled();

	void	setAutofillButton(@NonNull View button);

	void 	setToolbarVisibility(Fillr.ToolbarViewVisibility visibility);

	boolean setFillrToolbarDismissCountThreshold(int dismissCountForESFIcon);

	void 	setOnFormFilledListener(@NonNull Fillr.FormFilledListener listener);

	void 	setToolbarEventListener(@NonNull FillrToolbarEventListener listener);

	void 	setFormEventListener(Fillr.FormEventListener listener);

	/*
	 * Interface methods and provider
	 */
	void	injectJSInterface(@NonNull Object object);
	/**
	 * The overloads differ only in an optional DolphinFillrJSNativeInterface and an integer delay;
	 * trackWebView below follows the same pattern.
	 */
	void	injectJSInterface(@NonNull Object object, DolphinFillrJSNativeInterface javascriptInterface);
	void	injectJSInterface(@NonNull Object object, int delay);
	void	injectJSInterface(@NonNull Object object, DolphinFillrJSNativeInterface javascriptInterface, int delay);

	void	trackWebView(@NonNull Object webview);
	void	trackWebView(@NonNull Object webview, DolphinFillrJSNativeInterface javascriptInterface);
	void	trackWebView(@NonNull Object webview, int delay);
	void	trackWebView(@NonNull Object webview, DolphinFillrJSNativeInterface javascriptInterface, int delay);
	/**
	 * A GeckoView is attached through its message listener rather than a view object, since its
	 * events arrive as named messages.
	 */
	void 	trackGeckoView(@NonNull FillrGeckoViewListener messageListener);

	/*
	 * Methods and callbacks for WebView
	 */
	void		onResume();
	void		onDestroy();
	void 		triggerFill(@NonNull Object webview);
	void		onPageFinished(@NonNull final Object webview);

	/**
	 * shouldInterceptRequest matches the WebViewClient signature; onReceivedSslError here returns
	 * a boolean, unlike the void WebViewClient callback.
	 */
	WebResourceResponse shouldInterceptRequest(@NonNull WebView view,
											   @NonNull WebResourceRequest request);

	boolean onReceivedSslError(@NonNull WebView view,
							   @NonNull SslErrorHandler handler,
							   @NonNull SslError error);

	void startProcess(@NonNull String url);
	/**
	 * fillrWebView may be null, so a process can start from a URL alone, as in the one-argument
	 * form.
	 */
	void startProcess(@NonNull String url, @Nullable FillrWebView fillrWebView);

	void 		performAutofillOnWebView(FillrWebView webView, FillrMapping mapping);

	void 		setWidgetSource(@NonNull FillrAuthenticationStore.WidgetSource widgetSource);
	FillrAuthenticationStore.WidgetSource getWidgetSource();

	void		setAutofillPromptMode(Fillr.FillrAutofillPromptMode promptMode);
	Fillr.FillrAutofillPromptMode getAutofillPromptMode();

	FillrIntentBuilder getIntentBuilder();
	void		downloadFillrApp();

	AutofillPromptInterface getAutofillPromptController();
	boolean shouldShowAutofillPrompt();

	FillrBrowserProperties getBrowserProps();
}
