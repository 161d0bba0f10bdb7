package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Schema_;

/**
 * Event handling class for all SDK screens that use mProfileStore and are required to track analytics
 */
public class FillrFormApproveScreenAnalytics extends FillrScreenBaseAnalytics {
    /**
     * Keys for sendEvent, 0 to 3. Several share names with private methods, which Java allows
     * because fields and methods have separate namespaces.
     */
    public final static int initScreen = 0;
    public final static int trackSignUpFill = 1;
    public final static int trackFill = 2;
    public final static int trackFirstTimeFill = 3;
    private ProfileStore mProfileStore;
    private Schema_ mSchema;
    private AppPreferenceStore mPreferenceStore;

    public FillrFormApproveScreenAnalytics(Context base) {
        super(base);
        // Profile store and schema come from their getInstance_ factories. A new preference store
        // is created for each analytics object.
        this.mProfileStore = ProfileStore_.getInstance_(base);
        this.mSchema = Schema_.getInstance_(base);
        this.mPreferenceStore = new AppPreferenceStore(base);
    }

    /**
     * Adds profile completeness, the forms-filled count and the SDK version to an event that
     * callers have already given a screen, category and action.
     */
    private void additionalFillData(AnalyticsEvent event) {
        // calculate profile completeness
        int countField = mSchema.getTotalCountFields();
        int profileDataCount = mProfileStore.getProfileDataCount(mSchema);
        // Percentage of schema fields filled. For example, 12 of 40 gives 30.0, rounded to 30, and
        // 7 of 9 gives 77.78, rounded to 78. With no schema fields the guard yields 0 instead of
        // dividing by zero, which in float would give Infinity or NaN.
        float calPer = (countField > 0) ? profileDataCount*100.0F/countField : 0;
        event.setProfileCompleteness(Math.round(calPer));
        // number of forms filled so far
        event.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
        event.setEmbeddedSdkVersion("8.3.7");
    }

    /**
     * Sends the fill initiated event
     */
    private void initScreen() {
        // Construct the analytics event
        AnalyticsEvent event = new AnalyticsEvent();
        // The forms-filled count ends up twice: as a string in value and as a number in
        // formsFilled through additionalFillData.
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory("FILLEXT");
        event.setAction("FILL");
        event.setLabel("Fill Initiated");

        // number of forms filled so far
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        // calculate extra data for the fill
        additionalFillData(event);

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    /**
     * Static, so it can be sent without an instance. It needs only a Context and the missing-field
     * count, which becomes the label as decimal text: 3 gives "3".
     */
    public static void missingFieldsPrompt(Context context, int count) {
        // Construct the analytics event
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Missing Fields Prompt");
        event.setLabel(Integer.toString(count));
        event.setEmbeddedSdkVersion("8.3.7");

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(context, event);
    }

    /**
     * Sends a formFill analytics event
     */
    private void trackFill(String[] params) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction(FillrAnalyticsAction.WEB_FORM_FILLED);

        // number of forms filled so far
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        // set the domain
        if (params != null && params.length > 0) {
            event.setDomain(params[0]);
        }

        // set additional fill data
        additionalFillData(event);

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }


    private void trackFillFirstTimeFill() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Web Form Filled First Time");

        // number of forms filled so far
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        // set additional fill data
        additionalFillData(event);

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }

    private void trackSignUpFill() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        event.setCategory(FillrAnalyticsCategory.FILL);
        event.setAction("Sign Up Fill");
        event.setLabel("Sign Up Fill");

        // number of forms filled so far
        event.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        // set additional fill data
        additionalFillData(event);

        FillrAnalyticsService service = FillrAnalyticsServiceBuilder.build();
        service.sendEvent(mContext, event);
    }


    /**
     * Select and send a fill event to the service based on the event key
     * @param keyEvent int event key identifying the event to send
     * @param params String... may contain extra information for a particular event key
     */
    @Override
    public void sendEvent(int keyEvent, String... params) {
        // Only trackFill receives params. Unknown keys go to the superclass without them.
        switch (keyEvent) {
            case initScreen:
                initScreen();
                break;
            case trackSignUpFill:
                trackSignUpFill();
                break;
            case trackFill:
                trackFill(params);
                break;
            case trackFirstTimeFill:
                trackFillFirstTimeFill();
                break;
            default:
                super.sendEvent(keyEvent);
                break;
        }
    }
}
