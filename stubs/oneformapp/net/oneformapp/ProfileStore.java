// Stand-in for net.oneformapp.ProfileStore of the autofill SDK core (no registry serves it), written
// from its callers in com.quatalor: the user's profile as path-key/value pairs, kept in
// SharedPreferences.
package net.oneformapp;

import android.content.Context;
import android.content.SharedPreferences;

import net.oneformapp.preferences.AuthenticationStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema;
import net.oneformapp.schema.Schema_;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Changes are held in memory until store() writes them; load() reads the saved profile back.
 */
public class ProfileStore {

    private static final String PREFERENCES = "net_oneformapp_profile";

    protected final Context context;
    private final Map<String, String> data = new HashMap<>();
    private boolean loaded;
    private String storedPin;

    protected ProfileStore(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized void load() {
        data.clear();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                data.put(entry.getKey(), (String) entry.getValue());
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            load();
        }
    }

    public synchronized String getData(String key) {
        ensureLoaded();
        return data.get(key);
    }

    /** A null value deletes the key. */
    public synchronized void setData(String key, String value) {
        ensureLoaded();
        if (key == null) {
            return;
        }
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public synchronized void setData(Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            setData(entry.getKey(), entry.getValue());
        }
    }

    public synchronized void deleteData(String key) {
        ensureLoaded();
        data.remove(key);
    }

    public synchronized void store() {
        ensureLoaded();
        SharedPreferences.Editor editor = preferences().edit().clear();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public synchronized Set<String> getAllKeys() {
        ensureLoaded();
        return new HashSet<>(data.keySet());
    }

    public Schema getSchema() {
        return Schema_.getInstance_(context);
    }

    /** Reads the PIN the profile is kept under; this stand-in stores the profile unencrypted. */
    public void loadStoredPin() {
        storedPin = AuthenticationStore_.getInstance_(context).getEncrptedPin();
    }

    /** The number of schema fields that hold a non-empty value. */
    public synchronized int getProfileDataCount(Schema schema) {
        ensureLoaded();
        int count = 0;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Element element = schema.getElement(entry.getKey());
            if (element != null && element.isField() && entry.getValue() != null && !entry.getValue().isEmpty()) {
                count++;
            }
        }
        return count;
    }
}
