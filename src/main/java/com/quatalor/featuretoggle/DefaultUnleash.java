package com.quatalor.featuretoggle;

import android.content.Context;
import android.util.Log;

import com.quatalor.browsersdk.utilities.FillrUtils;
import com.quatalor.featuretoggle.strategy.Strategy;
import com.quatalor.featuretoggle.util.UnleashConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Toggle client over the local copy of the toggle definitions, the asset named by
 * UnleashConfig.localCopyFileName:
 * <pre>
 * {"version": 1, "features": [
 *   {"name": "DisableURL", "enabled": true,
 *    "strategies": [{"name": "blackListUrl", "parameters": {"urls": "example.com,shop.example"}}]}]}
 * </pre>
 * A toggle is on when it is enabled and has no strategies, or when one of its strategies is on.
 * "default" is always on; other strategy names must be registered. Unknown toggles give the
 * caller's default.
 */
public class DefaultUnleash implements Unleash {

    private static final String LOGTAG = "FillrFeatureToggle";
    private static final String DEFAULT_STRATEGY = "default";

    private final UnleashConfig config;
    private final Map<String, Strategy> strategies = new HashMap<>();
    private volatile Map<String, Toggle> toggles = Collections.emptyMap();
    private volatile String rawToggles = "{}";

    public DefaultUnleash(final Context context, UnleashConfig config, Strategy... strategies) {
        this.config = config;
        for (Strategy strategy : strategies) {
            this.strategies.put(strategy.getName(), strategy);
        }
        if (config.isSynchronousFetchOnInitialisation()) {
            refreshToggles(context);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshToggles(context);
                }
            }, "unleash-load").start();
        }
    }

    @Override
    public void refreshToggles(Context context) {
        String fileName = config.getLocalCopyFileName();
        try (InputStream input = context.getAssets().open(fileName)) {
            String json = FillrUtils.streamToString(input);
            toggles = parse(new JSONObject(json));
            rawToggles = json;
        } catch (IOException | JSONException e) {
            Log.w(LOGTAG, "No feature toggles read from " + fileName + ": " + e.getMessage());
        }
    }

    private static Map<String, Toggle> parse(JSONObject json) throws JSONException {
        Map<String, Toggle> parsed = new HashMap<>();
        JSONArray features = json.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            Toggle toggle = new Toggle(feature.optBoolean("enabled", false));
            JSONArray strategies = feature.optJSONArray("strategies");
            for (int j = 0; strategies != null && j < strategies.length(); j++) {
                JSONObject strategy = strategies.getJSONObject(j);
                Map<String, String> parameters = new HashMap<>();
                JSONObject params = strategy.optJSONObject("parameters");
                if (params != null) {
                    for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        parameters.put(key, params.optString(key));
                    }
                }
                toggle.strategies.add(new StrategyUse(strategy.optString("name", DEFAULT_STRATEGY), parameters));
            }
            parsed.put(feature.getString("name"), toggle);
        }
        return parsed;
    }

    @Override
    public boolean isEnabled(String toggleName, UnleashContext context, boolean defaultSetting) {
        Toggle toggle = toggles.get(toggleName);
        if (toggle == null) {
            return defaultSetting;
        }
        if (!toggle.enabled) {
            return false;
        }
        if (toggle.strategies.isEmpty()) {
            return true;
        }
        for (StrategyUse use : toggle.strategies) {
            if (DEFAULT_STRATEGY.equals(use.name)) {
                return true;
            }
            Strategy strategy = strategies.get(use.name);
            if (strategy != null && strategy.isEnabled(use.parameters, context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getToggleCollectionAsStringOutput() {
        return rawToggles;
    }

    private static final class Toggle {
        final boolean enabled;
        final List<StrategyUse> strategies = new ArrayList<>();

        Toggle(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private static final class StrategyUse {
        final String name;
        final Map<String, String> parameters;

        StrategyUse(String name, Map<String, String> parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }
}
