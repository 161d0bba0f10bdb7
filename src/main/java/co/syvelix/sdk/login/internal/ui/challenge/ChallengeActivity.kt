/*
 * Shows the two-factor challenge inside a bottom sheet. Creation drops any saved fragment state,
 * sets the layout, hands the challenge id from the launching intent to the view model, and then
 * shows a fresh TwoFactorFragment. Tapping the area outside the sheet records a cancel action and
 * finishes with a cancel result.
 */
package co.syvelix.sdk.login.internal.ui.challenge

import android.os.Bundle
import android.view.View

import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.clearAndAddFragment
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.viewModel
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.core.internal.ui.base.BottomSheetViewHolder
import co.syvelix.sdk.login.R

internal class ChallengeActivity :
    AbstractActivity(),
    BottomSheetViewHolder {

    private val twoFAViewModel: TwoFAViewModel by viewModel()

    override val bottomSheetContainerId: Int = R.id.bottom_sheet_container
    /**
     * Looked up on each access, so it resolves only after setContentView has run.
     */
    private val touchCancelView: View get() = findViewById(R.id.view_touch_cancel)

    override val trackingPage: ZipSDKAnalyticEvent.Page = ZipSDKAnalyticEvent.Page.CHALLENGE_PAGE

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Remove the stored fragments from the bundle so the challenge is shown again to the user if the activity is recreated
            savedInstanceState.remove("android:support:fragments")
        }
        // The removal has to happen before this call, because the superclass restores fragments
        // from the bundle during onCreate.
        super.onCreate(savedInstanceState)

        renderViews()
    }

    private fun renderViews() {
        setContentView(R.layout.co_syvelix_activity_challenge)

        // The launching intent must carry a non-null "zip_api_challenge" string, or both
        // assertions throw and creation fails.
        twoFAViewModel.challengeId = intent.extras!!.getString("zip_api_challenge")!!

        renderBottomSheet()
    }

    private fun renderBottomSheet() {
        // The tap is tracked before the activity finishes, so the action is recorded even though
        // the screen closes right after.
        touchCancelView.clicks {
            trackUserAction(label = "Cancel")
            finishWithCancel()
        }
        // The container is cleared before the fragment is added, and the fragment is not put on
        // the back stack.
        clearAndAddFragment(containerViewId = R.id.bottom_sheet_container, TwoFactorFragment(), addToBackStack = false)
    }
}
