package com.quatalor.browsersdk;

/**
 * Content types the SDK reads from intercepted responses.
 */
public enum FillrContentType {
    HTML_CONTENT("text/html"),
    /**
     * A page event reported by the widget.
     */
    EVENT_CONTENT("application/x-fillr-page-event");

    private final String mime;

    FillrContentType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }
}
