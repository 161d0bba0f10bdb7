/*
 * Receives named events from a GeckoView page and routes them. Field focus, page-finished URLs and
 * fill results go to the Fillr singleton, and captured values go to the profile through a mapping
 * service client. A flag records whether the next value capture is the first on the current page;
 * DOMContentLoaded sets it and a successful send clears it.
 */
package com.quatalor.browsersdk;

import com.quatalor.browsersdk.analytics.FillrAnalyticsEvents;
import com.quatalor.browsersdk.apiclient.FillrMappingServiceClient;
import com.quatalor.browsersdk.model.FillrGeckoViewInterface;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FillrGeckoViewListener implements FillrGeckoViewInterface {

    private final Fillr mFillr;
    private boolean isNewCaptureValuesPage = true;

    public static final String LOGTAG = "FillrSDK";

    public FillrGeckoViewListener(Fillr fillr) {
        mFillr = fillr;
    }

    @Override
    public void onFillButtonClicked() {
        //Do nothing for now
    }

    @Override
    public boolean shouldShowFillrToolbar() {
        return false;
    }

    @Override
    public void handleMessage(final String event, final JSONObject message) {

        Timber.d("Handling message: " + event + " - " +
                JSONObjectInstrumentation.toString(message));

        // Any exception, such as a missing "url" key or a null message, is caught and logged, so
        // no event failure reaches the caller.
        try {
            if ("Fillr:FieldFocussed".equals(event)) {

                Fillr.getInstance().onFieldFocussed(message);

            } else if ("Fillr:SetValues".equals(event)) {

                onSetValues(message);

            } else if ("DOMContentLoaded".equals(event)) {

                // Makes the next SetValues report a new page.
                isNewCaptureValuesPage = true;

            } else if ("Fillr:OnPageFinished".equals(event)) {
                Fillr.getInstance().onUrlChangedListener(message.getString("url"));
            } else if ("Fillr:SetFillResult".equals(event)) {
                Fillr.getInstance().trackEvent(FillrAnalyticsEvents.FillrFillResult,
                        JSONObjectInstrumentation.toString(message));
            }
        } catch (Exception exception) {
            Timber.e("handleMessage exception %s", exception.getMessage());
        }

    }

    private void onSetValues(JSONObject message) {

        try {
            // Both "fields" and "values" must be JSON objects; if either is missing, the
            // JSONException is logged and nothing is sent.
            JSONObject fieldObjects = message.getJSONObject("fields");
            JSONObject fatDocValues = message.getJSONObject("values");

            // A new client is built for each message from the Fillr given at construction, while
            // the other branches use Fillr.getInstance().
            FillrMappingServiceClient fillrMappingService = new FillrMappingServiceClient(mFillr);
            // The flag drops to false only when the send returns true, so after a failed send the
            // next one still reports a new page.
            if (fillrMappingService.sendValuesToProfile(fieldObjects, fatDocValues,
                    isNewCaptureValuesPage))
                isNewCaptureValuesPage = false;

        } catch (JSONException e) {
            Timber.e("onSetValues exception %s", e.getMessage());
        }
    }
}
