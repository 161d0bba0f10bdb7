/*
 * Keeps one autofill button's visibility in step with two flags, toolbar visible and page has
 * fillable fields, and reports each change of their combined state to an optional listener. Every
 * setter stores its flag and then calls refresh, which posts to the main looper. The view is
 * therefore touched on the UI thread, and the flags are read when the post runs rather than when
 * it was queued.
 */
package com.quatalor.browsersdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quatalor.browsersdk.model.FillrWebView;

/**
 * Shows the host's autofill button while the toolbar is visible and the current page has fields
 * the profile can fill. A tap on the button fills the current web view.
 */
public class FillrToolbarManager {

    private final Fillr fillr;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View autofillButton;
    private FillrToolbarEventListener eventListener;
    /**
     * Starts true, so the button can appear as soon as fields are flagged, before any
     * setToolbarVisible call.
     */
    private boolean toolbarVisible = true;
    private boolean fillableFields;
    /**
     * Last state reported to the listener; starting false means a first refresh that computes
     * hidden reports nothing.
     */
    private boolean shown;

    FillrToolbarManager(Fillr fillr) {
        this.fillr = fillr;
    }

    void setAutofillButton(View button) {
        autofillButton = button;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FillrWebView webView = fillr.getFillrWebView();
                if (webView != null && webView.getWebView() != null) {
                    fillr.triggerFill(webView.getWebView());
                }
            }
        });
        // Applies the current flags to the newly attached button.
        refresh();
    }

    void setToolbarEventListener(FillrToolbarEventListener listener) {
        eventListener = listener;
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
        refresh();
    }

    public void setFillableFieldsFlag(boolean hasFillableFields) {
        fillableFields = hasFillableFields;
        refresh();
    }

    /**
     * A new page has not been checked for fields yet.
     */
    public void urlChanged(String url) {
        fillableFields = false;
        refresh();
    }

    public void fieldFocused() {
        refresh();
    }

    private void refresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean show = toolbarVisible && fillableFields;
                if (autofillButton != null) {
                    autofillButton.setVisibility(show ? View.VISIBLE : View.GONE);
                }
                // The listener hears only changes: two refreshes that both compute true give one
                // callback.
                if (show != shown) {
                    shown = show;
                    if (eventListener != null) {
                        eventListener.onToolbarVisibilityChanged(show);
                    }
                }
            }
        });
    }
}
