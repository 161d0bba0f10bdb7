package com.quatalor.featuretoggle.strategy;

import android.net.Uri;

import com.quatalor.featuretoggle.UnleashContext;

import java.util.Locale;
import java.util.Map;

/**
 * "blackListUrl": on when the context URL (property "url", or "url_list") is on one of the hosts
 * in the comma-separated parameter "urls". A host also covers its subdomains.
 */
public class BlackListUrlStrategy implements Strategy {

    @Override
    public String getName() {
        return "blackListUrl";
    }

    @Override
    public boolean isEnabled(Map<String, String> parameters, UnleashContext context) {
        String url = context.getProperties().get("url");
        if (url == null) {
            url = context.getProperties().get("url_list");
        }
        String urls = parameters.get("urls");
        if (url == null || urls == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            host = url;
        }
        host = host.toLowerCase(Locale.ROOT);
        for (String entry : urls.split(",")) {
            String listed = entry.trim().toLowerCase(Locale.ROOT);
            if (!listed.isEmpty() && (host.equals(listed) || host.endsWith("." + listed))) {
                return true;
            }
        }
        return false;
    }
}
