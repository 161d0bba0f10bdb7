package com.quatalor.browsersdk;

/**
 * Where the SDK's widget script comes from.
 */
public final class FillrAuthenticationStore {

    private FillrAuthenticationStore() {
    }

    public enum WidgetSource {
        /**
         * The script bundled in the app's assets.
         */
        LOCAL_ASSET,
        /**
         * The vendor's CDN. It is not reachable from this app, so the bundled script is used
         * instead.
         */
        REMOTE
    }
}
