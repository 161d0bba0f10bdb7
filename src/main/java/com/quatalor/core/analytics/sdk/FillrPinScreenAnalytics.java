package com.quatalor.core.analytics.sdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

import net.oneformapp.preferences.AuthenticationStore_;

/**
 * Event handling class for all SDK screens that are required to track analytics events
 */
public class FillrPinScreenAnalytics extends FillrScreenBaseAnalytics {
    private static final String mActivityDefault = "PIN_ACTIVITY_DEFAULT";
    /**
     * Screen name shared by the three sign-up pin events (entry view, first entry, confirm entry).
     * The two login events use "SDK Pin Screen" instead.
     */
    private static final String mSDKSignUpScreen = "SDK-SignUp Pin Screen";

    /**
     * Keys for sendEvent, 0 to 4. They share names with private methods, which Java allows because
     * fields and methods have separate namespaces.
     */
    public static final int pinScreenInit = 0;
    public static final int pinScreenAuth = 1;
    public static final int pinScreenInitSDK = 2;
    public static final int create1stPin = 3;
    public static final int createConfirmPin = 4;

    /**
     * May be null. In that case pinScreenAuth keeps its default label.
     */
    AuthenticationStore_ mAuthStore = null;

    public FillrPinScreenAnalytics(Context base, AuthenticationStore_ store) {
        super(base);
        this.mAuthStore = store;
    }

    /**
     *  Constructs the analytics event for when the pin login screen is viewed
     */
    private void pinScreenInit() {
        // Uses the same screen and action as pinScreenAuth. The two login events are told apart by
        // category.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK Pin Screen");
        event.setCategory("PIN_ACTIVITY");
        event.setAction("LOGIN");
        event.setLabel("SDK SignUp Screen");
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     *  Constructs the analytics event for a pin login, labelled with the pin state
     */
    private void pinScreenAuth() {
        // With no store the label stays PIN_OFF. With a store, the label depends only on whether
        // getEncrptedPin() returns null.
        String labelEncrypt = "PIN_OFF";
        if (mAuthStore != null) {
            if(mAuthStore.getEncrptedPin() != null) {
                labelEncrypt = "PIN_ON";
            }
        }

        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SDK Pin Screen");
        event.setCategory("FILLAPP_AUTH");
        event.setAction("LOGIN");
        event.setLabel(labelEncrypt);
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     *  Constructs the analytics event for when the sign up pin entry screen is viewed
     */
    private void pinScreenInitSDK() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(mSDKSignUpScreen);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry View");
        event.setLabel("Pin Entry View");
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     *  Constructs the analytics event for the first pin entry
     */
    private void create1stPin() {
        // This event and createConfirmPin differ only in action and label, which are numbered for
        // the first and second pin entry.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(mSDKSignUpScreen);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry Event 1");
        event.setLabel("Pin Entry Event 1");
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     *  Constructs the analytics event for the confirming pin entry
     */
    private void createConfirmPin() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(mSDKSignUpScreen);
        event.setCategory("PIN_ACTIVITY");
        event.setAction("Pin Entry Event 2");
        event.setLabel("Pin Entry Event 2");
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     * Select and send a pin screen event to the service based on the event key
     * @param keyEvent int event key identifying the event to send
     * @param params String... may contain extra information for a particular event key
     */
    @Override
    public void sendEvent(int keyEvent, String... params) {
        // params is ignored. Unknown keys are only logged, not passed to the superclass.
        switch (keyEvent) {
            case pinScreenInit:
                pinScreenInit();
                break;
            case pinScreenAuth:
                pinScreenAuth();
                break;
            case pinScreenInitSDK:
                pinScreenInitSDK();
                break;
            case create1stPin:
                create1stPin();
                break;
            case createConfirmPin:
                createConfirmPin();
                break;
            default:
                Log.e(FillrPinScreenAnalytics.class.getSimpleName(), "Error - Please check analytics method");
                break;
        }
    }
}
