package com.quatalor.browsersdk.model;

import org.json.JSONObject;

/**
 * Receives the widget's messages from a GeckoView-based browser.
 */
public interface FillrGeckoViewInterface {

    void onFillButtonClicked();

    boolean shouldShowFillrToolbar();

    void handleMessage(String event, JSONObject message);
}
