package com.quatalor.browsersdk.model;

import android.content.Context;

import com.quatalor.browsersdk.BuildConfig;
import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.browsersdk.utilities.FillrUtils;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * A script the SDK injects into pages: the autofill widget or the cart scraper. The script is
 * read from the app's assets (BuildConfig *_LOCAL_ASSET); the remote copies named in BuildConfig
 * are never fetched from this app.
 */
public class FillrWidget {

    public enum WidgetType {
        FILLR(BuildConfig.FILLR_WIDGET_LOCAL_ASSET, false),
        /**
         * Its remote copy needs a FillrWidgetAuth; the bundled one does not.
         */
        CART_SCRAPER(BuildConfig.FILLR_CART_SCRAPER_LOCAL_ASSET, true);

        final String localAsset;
        final boolean reqAuth;

        WidgetType(String localAsset, boolean reqAuth) {
            this.localAsset = localAsset;
            this.reqAuth = reqAuth;
        }
    }

    public interface FillrWidgetListener {
        void onWidgetDownloaded(String content);

        /**
         * Called after the script was sent to {@code webView}.
         */
        void onWidgetInjected(FillrWebView webView);
    }

    private final Context context;
    private final FillrWidgetParams params = new FillrWidgetParams();
    private FillrWidgetListener widgetListener;
    private FillrWidgetListener promptListener;
    private String content;

    /**
     * @param auth may be null
     */
    public FillrWidget(Context context, WidgetType type, FillrWidgetAuth auth,
                       FillrAuthenticationStore.WidgetSource source) {
        this.context = context;
        params.setType(type);
        params.setLocalAssetName(type.localAsset);
        if (auth != null && auth.isValid()) {
            params.setWidgetAuth(auth);
        }
        params.setLocalAssetFallback(true);
        if (source == FillrAuthenticationStore.WidgetSource.REMOTE) {
            Timber.w("Remote widget hosts are not reachable; using the bundled %s", type.localAsset);
        }
    }

    public void setWidgetListener(FillrWidgetListener listener) {
        widgetListener = listener;
    }

    public void setWidgetListenerPrompt(FillrWidgetListener listener) {
        promptListener = listener;
    }

    /**
     * Loads the script once; later calls do nothing. Without the asset nothing is injected.
     */
    public void download() {
        String loaded;
        synchronized (this) {
            if (content != null || context == null) {
                return;
            }
            try (InputStream input = context.getAssets().open(params.getLocalAssetName())) {
                content = FillrUtils.streamToString(input);
            } catch (IOException e) {
                Timber.e("Widget asset %s missing: %s", params.getLocalAssetName(), e.getMessage());
                return;
            }
            loaded = content;
        }
        for (FillrWidgetListener listener : new FillrWidgetListener[]{widgetListener, promptListener}) {
            if (listener != null) {
                listener.onWidgetDownloaded(loaded);
            }
        }
    }

    public void inject(FillrWebView webView) {
        download();
        String script;
        synchronized (this) {
            script = content;
        }
        if (script == null || webView == null) {
            return;
        }
        webView.loadJavascript(script);
        for (FillrWidgetListener listener : new FillrWidgetListener[]{widgetListener, promptListener}) {
            if (listener != null) {
                listener.onWidgetInjected(webView);
            }
        }
    }
}
