/*
 * Immutable holder for the host browser's name and version, set once in the constructor and read
 * through two getters; neither value is checked for null.
 */
package com.quatalor.browsersdk.model;

/**
 * The browser the SDK is embedded in.
 */
public class FillrBrowserProperties {

    private final String browserName;
    private final String browserVersion;

    public FillrBrowserProperties(String browserName, String browserVersion) {
        this.browserName = browserName;
        this.browserVersion = browserVersion;
    }

    public String getBrowserName() {
        return browserName;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }
}
