package com.quatalor.core.apiclientv2;

/**
 * A consumer-API endpoint, named by its path.
 */
public final class APIEndpoint {

    private final String path;

    public APIEndpoint(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
