package com.quatalor.browsersdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds {"url", "event", "timestamp", "extra"} for a page event.
 */
public class FillrPageEventPayloadBuilder {

    private final String url;
    private final FillrWidgetPageEvent event;
    private JSONObject extraInfo;

    private FillrPageEventPayloadBuilder(String url, FillrWidgetPageEvent event) {
        this.url = url;
        this.event = event;
    }

    public static FillrPageEventPayloadBuilder create(String url, FillrWidgetPageEvent event) {
        return new FillrPageEventPayloadBuilder(url, event);
    }

    public FillrPageEventPayloadBuilder setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public JSONObject buildJson() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("url", url);
        payload.put("event", event.getEventName());
        payload.put("timestamp", System.currentTimeMillis());
        payload.putOpt("extra", extraInfo);
        return payload;
    }
}
