package com.quatalor.browsersdk.model;

/**
 * Credentials for a widget that its host only serves to authorised apps.
 */
public class FillrWidgetAuth {

    private final String username;
    private final String password;

    public FillrWidgetAuth(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Both parts must be non-empty.
     */
    public boolean isValid() {
        return username != null && !username.isEmpty() && password != null && !password.isEmpty();
    }
}
