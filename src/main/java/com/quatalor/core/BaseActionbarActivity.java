package com.quatalor.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's screens. isActive() tells whether the screen is in the foreground, so dialogs
 * are only shown on a resumed activity.
 */
public class BaseActionbarActivity extends AppCompatActivity {

    private boolean active;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    public boolean isActive() {
        return active;
    }
}
