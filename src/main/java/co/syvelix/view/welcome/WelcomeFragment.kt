/*
 * Shows the welcome screen and turns clicks on its two buttons into navigation actions. Views come
 * from the delegated WelcomeUiImpl, which onCreateView builds with an Anko context for the
 * activity. onStart then sets up both buttons. Each button's tracked clicks map to a fixed
 * WelcomeNavAction and feed welcomeViewModel.welcomeNav, which the host activity shares.
 */
package co.syvelix.view.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.util.spanText
import co.syvelix.view.base.AbstractFragment

import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class WelcomeFragment : AbstractFragment(), WelcomeUi by WelcomeUiImpl() {

    companion object {
        fun newInstance() = WelcomeFragment()
    }

    // Shared with the host activity
    private val welcomeViewModel: WelcomeViewModel by sharedViewModel()
    override val trackingPageName: String = "introduction"
    override val trackingFunnelName: String = "onboarding"
    override val isBeforePincode: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireActivity(), this))

    /**
     * The buttons are set up here rather than in onCreateView, so their text and subscriptions are
     * applied on every start once the view exists.
     */
    override fun onStart() {
        super.onStart()
        setupPrimaryButton()
        setupSecondaryButton()
    }

    private fun setupPrimaryButton() {
        primaryButton.text = requireContext().getString(R.string.welcome_sign_up_button_text)

        // Only the sign-up clicks pass the view model's signupBaseUrl as the tracking value, along
        // with the label.
        primaryButton.trackedClicks(
            value = welcomeViewModel.signupBaseUrl,
            label = requireContext().getString(R.string.welcome_sign_up_tracking_label)
        )
            .map { WelcomeNavAction.SIGN_UP }
            .lifecycleSubscribe(welcomeViewModel.welcomeNav)
    }

    private fun setupSecondaryButton() {
        val (signInTxt1, signInTxt2) = listOf(
            requireContext().getString(R.string.welcome_sign_in_button_text),
            requireContext().getString(R.string.login)
        )

        spanText(
            secondaryButton,
            signInTxt1,
            signInTxt2,
            R.color.zipActiveBlue
        )

        // No tracking value is given here, only a label, so sign-in clicks carry less tracking
        // data than sign-up clicks.
        secondaryButton
            .trackedClicks(
                label = requireContext().getString(R.string.welcome_sign_in_tracking_label)
            )
            .map { WelcomeNavAction.SIGN_IN }
            .lifecycleSubscribe(welcomeViewModel.welcomeNav)
    }
}
