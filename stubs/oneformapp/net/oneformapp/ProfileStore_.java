// Stand-in for net.oneformapp.ProfileStore_ (the generated singleton of ProfileStore) of the autofill
// SDK core (no registry serves it), written from its callers in com.quatalor.
package net.oneformapp;

import android.content.Context;

public final class ProfileStore_ extends ProfileStore {

    private static ProfileStore_ instance_;

    private ProfileStore_(Context context) {
        super(context);
    }

    public static synchronized ProfileStore_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new ProfileStore_(context);
        }
        return instance_;
    }
}
