package com.quatalor.featuretoggle;

import android.content.Context;

/**
 * Feature toggle client.
 */
public interface Unleash {

    /**
     * {@code defaultSetting} is returned for toggles that are not defined.
     */
    boolean isEnabled(String toggleName, UnleashContext context, boolean defaultSetting);

    void refreshToggles(Context context);

    String getToggleCollectionAsStringOutput();
}
