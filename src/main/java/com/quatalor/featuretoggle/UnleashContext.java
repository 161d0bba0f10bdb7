/*
 * Holds who and what a toggle is evaluated for: user, session and remote address, plus a property
 * map that strategies read by key.
 */
package com.quatalor.featuretoggle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a toggle is evaluated for: the user and free-form properties such as "devkey" and "url".
 */
public class UnleashContext {

    private final String userId;
    private final String sessionId;
    private final String remoteAddress;
    private final Map<String, String> properties;

    public UnleashContext(String userId, String sessionId, String remoteAddress, Map<String, String> properties) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.remoteAddress = remoteAddress;
        // A null map becomes an empty immutable map, so getProperties never returns null and
        // strategies can call get directly; any other map is copied, so later changes to the
        // caller's map are not seen here.
        this.properties = properties == null ? Collections.<String, String>emptyMap() : new HashMap<>(properties);
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public Map<String, String> getProperties() {
        return properties;
    }
}
