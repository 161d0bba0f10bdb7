package com.quatalor.browsersdk.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * A web view the SDK tracks. It holds the view weakly, runs scripts and bridges on the main
 * thread, and remembers the last field set the widget reported, so a form is processed once per
 * page unless a fill is triggered.
 */
public class FillrWebView {

    /**
     * Name of the JSNativeInterface bridge in the page.
     */
    public static final String JS_INTERFACE_NAME = "FillrNativeInterface";

    private final WeakReference<Object> webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DolphinFillrJSNativeInterface dolphinInterface;
    private String viewId;
    private int injectionDelay;
    private String lastFields;

    public FillrWebView(Object webView) {
        this.webView = new WeakReference<>(webView);
    }

    /**
     * The tracked view (any type), or null once it is gone.
     */
    public Object getWebView() {
        return webView.get();
    }

    /**
     * The tracked view when it is an android.webkit.WebView, otherwise null.
     */
    public WebView getWebViewObject() {
        Object view = webView.get();
        return view instanceof WebView ? (WebView) view : null;
    }

    public void setDolphinInterface(DolphinFillrJSNativeInterface dolphinInterface) {
        this.dolphinInterface = dolphinInterface;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    /**
     * Milliseconds to wait after a page finishes before the widget is injected.
     */
    public int getInjectionDelay() {
        return injectionDelay;
    }

    public void setInjectionDelay(int injectionDelay) {
        this.injectionDelay = Math.max(0, injectionDelay);
    }

    /**
     * Must be called on the main thread.
     */
    public String getUrl() {
        WebView view = getWebViewObject();
        return view == null ? null : view.getUrl();
    }

    /**
     * No TLS proxy runs in this app, so pages never load through one.
     */
    public boolean inRunningProxy() {
        return false;
    }

    public void loadUrl(final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WebView view = getWebViewObject();
                if (view != null) {
                    view.loadUrl(url);
                }
            }
        });
    }

    public void loadJavascript(final String script) {
        if (dolphinInterface != null) {
            dolphinInterface.loadJavascript(script);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WebView view = getWebViewObject();
                if (view != null) {
                    view.evaluateJavascript(script, null);
                }
            }
        });
    }

    public void setJSInterface(JSNativeInterface jsInterface) {
        addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
    }

    void addJavascriptInterface(final Object bridge, final String name) {
        if (dolphinInterface != null) {
            dolphinInterface.addJavascriptInterface(bridge, name);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                WebView view = getWebViewObject();
                if (view != null) {
                    view.addJavascriptInterface(bridge, name);
                }
            }
        });
    }

    /**
     * The widget needs JavaScript in the page.
     */
    public void setFillrJSClient() {
        WebView view = getWebViewObject();
        if (view != null) {
            view.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * False when {@code fields} repeats the last field set of this page.
     */
    public synchronized boolean acceptFields(String fields) {
        if (fields == null || fields.equals(lastFields)) {
            return false;
        }
        lastFields = fields;
        return true;
    }

    /**
     * After a new page or a fill request, the next field set is processed even if it repeats.
     */
    public synchronized void resetFields() {
        lastFields = null;
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
