package com.quatalor.browsersdk.activities;

import com.quatalor.core.BaseActionbarActivity;

/**
 * Base of the screens where the user reviews the values for a form before it is filled. The
 * form's domain comes in the intent extra {@link #EXTRA_DOMAIN}.
 */
public abstract class FillrBaseFormApproveActivity extends BaseActionbarActivity {

    public static final String EXTRA_DOMAIN = "com.quatalor.domain";

    /**
     * Returns from a selection step to the list of form values.
     */
    public abstract void selectAndShowFillView();

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    public String getDomain() {
        return getIntent() == null ? null : getIntent().getStringExtra(EXTRA_DOMAIN);
    }
}
