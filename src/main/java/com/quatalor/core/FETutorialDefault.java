/*
 * Shows a three-slide onboarding tour in a full-screen dialog and records when the user finishes
 * it. The caller gets the dialog from showTour. The Next buttons on slides one and two flip
 * forward, and the Done button on slide three fades the flipper out. When that fade ends, a
 * completion analytics event is sent, the dialog is dismissed and a flag is saved in the default
 * shared preferences. The nextTapped field is shared by the click listeners and blocks further
 * flipping once Done has started the closing fade.
 */
package com.quatalor.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;

public class FETutorialDefault {
    /**
     * Set to true once the tour is finished; nothing in this class reads it back.
     */
    public static final String PREF_KEY_TUTORIAL = "com_quatalor_rakuten_tutorial_seen";
    protected final SharedPreferences preferences;
    /**
     * Set when Done is accepted, so the Next listener stops flipping during the closing fade;
     * showTour clears it for each new tour.
     */
    protected boolean nextTapped = false;
    protected BaseActionbarActivity hostingActivity;
    /**
     * The most recently built tour dialog, which showTour dismisses before it builds a
     * replacement.
     */
    Dialog dialog;

    public FETutorialDefault(BaseActionbarActivity hostActivity) {
        super();
        hostingActivity = hostActivity;
        preferences = PreferenceManager.getDefaultSharedPreferences(hostActivity);
    }

    /**
     * Static so callers without an instance can mark the tour as seen; a null preferences object
     * is a no-op, and apply() writes in the background.
     */
    public static void markTutorialAsCompleted(SharedPreferences preferences) {
        if (preferences != null) {
            preferences.edit().putBoolean(PREF_KEY_TUTORIAL, true).apply();
        }
    }

    /**
     * Runs after the closing fade: the analytics event goes first, then dismiss() fires the
     * caller's dismiss listener, and the seen flag is persisted last.
     */
    private void onLastTourSlideViewed(final Dialog dialog) {
        sendTourCompletedAnalyticEvent(hostingActivity);
        dialog.dismiss();
        markTutorialAsCompleted(preferences);
    }

    protected void sendTourCompletedAnalyticEvent(Context context) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        event.setCategory("Fill Tour");
        event.setAction("Tour Completed");
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(context, event);
    }

    public Dialog showTour(DialogInterface.OnDismissListener dismissListener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        nextTapped = false;
        dialog = new Dialog(hostingActivity, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // A fully transparent background, so only the layout's own views are drawn over the
            // activity.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            dialogWindow.setWindowAnimations(R.style.tour_dialog_entry_animation);
        }
        dialog.setContentView(R.layout.tour_main_dialog);
        dialog.setOnDismissListener(dismissListener);
        // The cast and the button lookups below assume the tour layout contains this flipper and
        // all three buttons.
        final ViewFlipper viewFlipper = (ViewFlipper) dialog.findViewById(R.id.tour_view_flipper);

        Animation in = AnimationUtils.loadAnimation(hostingActivity, R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(hostingActivity, R.anim.fade_out);

        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        // One listener serves the Next buttons on slides one and two.
        View.OnClickListener gotoNext = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!nextTapped) {
                    viewFlipper.showNext();
                }
            }
        };

        View btnNextTour1 = viewFlipper.findViewById(R.id.btn_tour_one_next);
        btnNextTour1.setOnClickListener(gotoNext);

        View btnNextTour2 = viewFlipper.findViewById(R.id.btn_tour_two_next);
        btnNextTour2.setOnClickListener(gotoNext);

        View btnDoneTour3 = viewFlipper.findViewById(R.id.btn_tour_three_done);
        btnDoneTour3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Done only acts while slide three is the current view, so a tap during a flip
                // transition is ignored.
                if (viewFlipper.getCurrentView().getId() == R.id.tour_slide_3) {
                    nextTapped = true;
                    Animation outAnimation = AnimationUtils.loadAnimation(hostingActivity,
                            R.anim.fade_out);
                    outAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Reads the dialog field at the moment the fade ends, not a local
                            // copy.
                            onLastTourSlideViewed(dialog);
                        }

                    });
                    // The fade starts 500 ms after the tap, and completion runs only when it ends.
                    outAnimation.setStartOffset(500);
                    // Clears any flip animation still attached, so the new fade takes over.
                    viewFlipper.clearAnimation();
                    viewFlipper.startAnimation(outAnimation);
                }
            }
        });

        // When the host activity is not active, the dialog is built but not shown; it is still
        // returned to the caller.
        if (hostingActivity.isActive()) {
            dialog.show();
        }
        return dialog;
    }
}
