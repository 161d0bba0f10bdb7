// Stand-in for net.oneformapp.preferences.AuthenticationStore_ of the autofill SDK core (no registry
// serves it), written from its callers in com.quatalor: where the profile PIN is kept.
package net.oneformapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class AuthenticationStore_ {

    private static final String PREFERENCES = "net_oneformapp_authentication";
    private static final String KEY_ENCRYPTED_PIN = "encrypted_pin";

    private static AuthenticationStore_ instance_;

    private final SharedPreferences preferences;

    private AuthenticationStore_(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized AuthenticationStore_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new AuthenticationStore_(context);
        }
        return instance_;
    }

    /** Null while no PIN has been set. */
    public String getEncrptedPin() {
        return preferences.getString(KEY_ENCRYPTED_PIN, null);
    }
}
