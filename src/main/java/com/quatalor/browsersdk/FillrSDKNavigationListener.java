package com.quatalor.browsersdk;

/**
 * Navigation between the steps of the SDK's profile screens.
 */
public interface FillrSDKNavigationListener {

    /**
     * The user asked for the next step.
     */
    void onNextPressed();
}
