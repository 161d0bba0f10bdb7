/*
 * Holds and checks the settings for one widget: a local asset name, a remote asset URL, a widget
 * type, optional auth and a local-fallback flag. The package-private setters throw
 * IllegalArgumentException on null, and on auth whose own isValid is false, so these fields only
 * go from null to a non-null value. isValid requires both asset locations and a type, and requires
 * auth only when the type's reqAuth flag is set.
 */
package com.quatalor.browsersdk.model;

public class FillrWidgetParams {

    private            String               localAssetName;
    private            String               remoteAssetUrl;
    private            FillrWidget.WidgetType type;
    private            FillrWidgetAuth      widgetAuth;
    private            boolean              localAssetFallback;

    String getLocalAssetName() {
        return localAssetName;
    }

    String getRemoteAssetUrl() {
        return remoteAssetUrl;
    }

    void setLocalAssetName(String localAssetName) {
        if (localAssetName != null) {
            this.localAssetName = localAssetName;
        } else {
            throw new IllegalArgumentException("Invalid Local Asset");
        }
    }

    void setRemoteAssetUrl(String remoteAssetUrl) {
        if (remoteAssetUrl != null) {
            this.remoteAssetUrl = remoteAssetUrl;
        } else {
            throw new IllegalArgumentException("Invalid Remote Asset");
        }

    }

    /**
     * Returns false while no type is set; isValid still fails in that case because of its separate
     * type check.
     */
    public boolean isUseAuth() {
        return this.type != null && this.type.reqAuth ;
    }

    FillrWidget.WidgetType getType() {
        return type;
    }

    void setType(FillrWidget.WidgetType type) {
        if (type != null) {
            this.type = type;
        } else {
            throw new IllegalArgumentException("Widget Type cannot be null");
        }
    }

    public FillrWidgetAuth getWidgetAuth() {
        return widgetAuth;
    }

    void setWidgetAuth(FillrWidgetAuth widgetAuth) {
        // A rejected value throws, and any auth already stored is kept.
        if (widgetAuth != null && widgetAuth.isValid()) {
            this.widgetAuth = widgetAuth;
        } else {
            throw new IllegalArgumentException("Widget auth invalid");
        }
    }

    boolean isValid() {
        boolean valid = (localAssetName != null) && (remoteAssetUrl!= null);
        valid = valid && (type != null);
        // Auth is needed only when the type asks for it, so a type with reqAuth false passes with
        // widgetAuth still null.
        valid = valid && (!isUseAuth() || (widgetAuth != null));
        return valid;
    }

    public boolean isLocalAssetFallback() {
        return localAssetFallback;
    }

    public void setLocalAssetFallback(boolean localAssetFallback) {
        this.localAssetFallback = localAssetFallback;
    }

}
