package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

/**
 * Event handling class for the SDK sign up screens that are required to track analytics
 */
public class FillrSignUpAnalytics extends FillrScreenBaseAnalytics {
    private static final String SIGN_UPSCREEN = "SDK-SignUp SignUp Screen";
    // Analytic events
    public static final int initialisationView = 0;
    /**
     * Keys for sendEvent, 0 and 1. Each one shares its name with the private method it triggers.
     */
    public static final int trackNewSignUp = 1;


    public FillrSignUpAnalytics(Context base) {
        super(base);
    }

    /**
     * Screen and category differ from trackNewSignUp, so the two sign-up events are reported under
     * different screen names.
     */
    private void initialisationView() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Signup Screen");
        event.setCategory("FILLAPP_LAUNCH");
        event.setAction("SIGN_UP");
        event.setLabel("Step 1");
        event.setEmbeddedSdkVersion("8.3.7");

        // Track the analytic event
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     * Sign up for new SDK users
     */
    private void trackNewSignUp() {
        // Construct the analytics event
        AnalyticsEvent event = new AnalyticsEvent();
        // Screen and category are literals here. The SIGN_UPSCREEN constant is not used by this
        // event.
        event.setScreen("SDK SignUp Screen");
        event.setCategory("Signup_ACTIVITY_DEFAULT");
        event.setAction("User Signed Up");
        event.setLabel("User Signed Up");
        event.setEmbeddedSdkVersion("8.3.7");

        // Track the analytic event
        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     * Select and send a sign up event to the service based on the event key
     * @param keyEvent int event key identifying the event to send
     * @param params String... may contain extra information for a particular event key
     */
    @Override
    public void sendEvent(int keyEvent, String... params) {
        // params is ignored. Unknown keys go to the superclass without them.
        switch (keyEvent) {
            case initialisationView:
                initialisationView();
                break;
            case trackNewSignUp:
                trackNewSignUp();
                break;
            default:
                super.sendEvent(keyEvent);
                break;
        }
    }
}
