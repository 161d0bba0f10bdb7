package com.quatalor.browsersdk;

/**
 * Told when the autofill toolbar is shown or hidden.
 */
public interface FillrToolbarEventListener {

    void onToolbarVisibilityChanged(boolean visible);
}
