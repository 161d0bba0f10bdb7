package com.quatalor.browsersdk.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The tracked web views, each under the UUID the widget knows it by.
 */
public class FillrWebViewMapper {

    private final Map<UUID, FillrWebView> webViews = new LinkedHashMap<>();

    /**
     * The UUID of {@code webView}, registering it on first use.
     */
    public synchronized String getWebviewReference(FillrWebView webView) {
        for (Map.Entry<UUID, FillrWebView> entry : webViews.entrySet()) {
            if (entry.getValue() == webView) {
                return entry.getKey().toString();
            }
        }
        removeGoneViews();
        UUID id = UUID.randomUUID();
        webViews.put(id, webView);
        return id.toString();
    }

    /**
     * Null for an unknown or malformed id.
     */
    public synchronized FillrWebView getWebViewForId(String id) {
        if (id == null) {
            return null;
        }
        try {
            return getByUUID(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public synchronized FillrWebView getByUUID(UUID id) {
        return webViews.get(id);
    }

    /**
     * The tracked wrapper of {@code view}, or null.
     */
    public synchronized FillrWebView getFillrWebView(Object view) {
        for (FillrWebView webView : webViews.values()) {
            if (view != null && webView.getWebView() == view) {
                return webView;
            }
        }
        return null;
    }

    public synchronized void clear() {
        webViews.clear();
    }

    private void removeGoneViews() {
        for (Iterator<FillrWebView> it = webViews.values().iterator(); it.hasNext(); ) {
            if (it.next().getWebView() == null) {
                it.remove();
            }
        }
    }
}
