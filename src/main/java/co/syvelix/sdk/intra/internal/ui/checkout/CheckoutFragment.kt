/*
 * Shows the checkout summary for one shopping cart and the currently selected account, and runs
 * the charge when the user pays. It shares CheckoutViewModel with the host activity. bindViews
 * watches hasLoadedContent to switch between the loader and renderViews, which reads
 * selectedAccount, accounts and customer from the view model. Pay Now locks the views, plays the
 * button's start animation and calls createCharge through api() with up to 2 retries. Success
 * finishes the activity with the cart and charge response. Failure shows a timed error and then
 * either finishes with the error or resets the button for another try.
 */
package co.syvelix.sdk.intra.internal.ui.checkout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.error.ErrorType
import co.syvelix.sdk.core.internal.helper.delegate.FragmentArgumentDelegate
import co.syvelix.sdk.core.internal.helper.ext.api
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.finishWithError
import co.syvelix.sdk.core.internal.helper.ext.finishWithSuccess
import co.syvelix.sdk.core.internal.helper.ext.asCurrency
import co.syvelix.sdk.core.internal.helper.ext.replaceFragment
import co.syvelix.sdk.core.internal.helper.ext.requireViewById
import co.syvelix.sdk.core.internal.helper.ext.showOrHideLoader
import co.syvelix.sdk.core.internal.helper.ext.waitForAnim
import co.syvelix.sdk.core.internal.module.AuthManager
import co.syvelix.sdk.core.internal.module.TrackingModule
import co.syvelix.sdk.core.internal.ui.base.AbstractActivity
import co.syvelix.sdk.core.internal.ui.base.AbstractFragment
import co.syvelix.sdk.core.internal.ui.common.widget.AnimatedStateButton
import co.syvelix.sdk.internal.helper.ext.setVisibilityWithFade
import co.syvelix.sdk.intra.R
import co.syvelix.sdk.intra.data.model.ZipSDKInternalResult
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.sdk.login.internal.module.ChallengeModule

import com.google.android.material.button.MaterialButton

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val MORPHING_ANIM_DURATION = 300L

internal class CheckoutFragment : AbstractFragment() {

    override val trackingPage = ZipSDKAnalyticEvent.Page.CHECKOUT_PAGE

    /**
     * Each of these getters calls requireViewById again on every access instead of caching, so
     * they can be used only while the fragment's view exists.
     */
    private val greetingTV
        get() = requireViewById<TextView>(R.id.tv_checkout_greeting)

    private val cancelButton
        get() = requireViewById<MaterialButton>(R.id.button_top_bar_cancel)

    private val notYouButton
        get() = requireViewById<MaterialButton>(R.id.button_checkout_not_you)

    internal val payNowButton
        get() = requireViewById<AnimatedStateButton>(R.id.button_checkout_pay_now)

    private val accountNameTV
        get() = requireViewById<TextView>(R.id.tv_checkout_zip_account_name)

    private val accountBalanceTV
        get() = requireViewById<TextView>(R.id.tv_checkout_zip_account_balance)

    private val accountItem
        get() = requireViewById<ConstraintLayout>(R.id.layout_account_item)

    private val notEnoughFundsTV
        get() = requireViewById<TextView>(R.id.tv_checkout_zip_account_no_funds_description)

    private val itemTotalTV
        get() = requireViewById<TextView>(R.id.tv_checkout_item_total)

    private val gstTV
        get() = requireViewById<TextView>(R.id.tv_checkout_gst)

    private val deliveryTV
        get() = requireViewById<TextView>(R.id.tv_checkout_delivery)

    private val yourTotalTV
        get() = requireViewById<TextView>(R.id.tv_checkout_your_total)

    private val changeAccountButton
        get() = requireViewById<MaterialButton>(R.id.button_checkout_change_account)

    private val accountLockedOverlay
        get() = requireViewById<View>(R.id.view_checkout_account_overlay)

    internal val errorOverlay
        get() = requireViewById<View>(R.id.view_checkout_error_overlay)

    private val errorMessageView
        get() = requireViewById<View>(R.id.view_checkout_error_message)

    private val errorMessageTextView
        get() = requireViewById<TextView>(R.id.tv_checkout_error_message)

    private val loadingOverlay
        get() = requireViewById<View>(R.id.view_loading_overlay)

    private val loadingProgressBar
        get() = requireViewById<ImageView>(R.id.init_loading_progress_bar)

    // Shared with the hosting activity
    internal val checkoutViewModel by lazy {
        // Scoped to the activity rather than the fragment, so this fragment and any other fragment
        // of the same activity get the same instance and state.
        ViewModelProvider(requireActivity())[CheckoutViewModel::class.java]
    }

    private val authManager by lazy { AuthManager.getInstance(ZipSDKContext.appContext) }

    /**
     * Set only through newInstance, because the setter is private.
     */
    internal var shoppingCart by FragmentArgumentDelegate<ZipShoppingCart>()
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.co_syvelix_fragment_checkout,
        container,
        false
    )

    /**
     * Replaces this fragment inside bottom_sheet_container; the cast fails if the host activity is
     * not an AbstractActivity.
     */
    private fun navigateTo(fragment: AbstractFragment) = (requireActivity() as AbstractActivity).replaceFragment(
        containerViewId = R.id.bottom_sheet_container,
        oldFragment = this,
        newFragment = fragment
    )

    override fun bindViews() {
        checkoutViewModel.hasLoadedContent.observe(
            this,
            Observer {
                // A null value matches neither branch and does nothing.
                when (it) {
                    true -> {
                        // hideLoader re-enables Pay Now before renderViews runs, so renderViews
                        // can disable it again for an unusable account.
                        hideLoader()
                        renderViews()
                    }
                    false -> showLoader()
                    else -> Unit
                }
            }
        )
        // Hides the Not You? button here, but its click handler is still registered in
        // bindViewEvents.
        notYouButton.isVisible = false
        accountItem.apply {
            updatePadding(
                top = context.resources.getDimensionPixelSize(R.dimen.co_syvelix_margin_xSmall)
            )
        }
    }

    override fun renderViews() {
        super.renderViews()
        val selectedAccount = checkoutViewModel.selectedAccount
        // The overlay covers an account that is locked or has no balance; the next line reads this
        // visibility to decide whether Pay Now is enabled.
        accountLockedOverlay.isVisible = selectedAccount.isLocked || !selectedAccount.hasAvailableBalance
        payNowButton.isEnabled = !accountLockedOverlay.isVisible
        // For a locked account, " account" is removed from the name, so "Savings account" becomes
        // "Savings on hold".
        accountNameTV.text = selectedAccount.productType?.displayName.run {
            if (selectedAccount.isLocked) {
                "$this on hold".replace(" account", "")
            } else {
                this
            }
        }
        // If converting or formatting the balance throws, the text is set to null instead of
        // crashing the render.
        accountBalanceTV.text = runCatching { selectedAccount.availableBalance.toDouble().asCurrency + " available" }.getOrNull()
        // Counts only accounts other than the selected one that have a balance and are not locked;
        // the result picks which message variant is shown.
        val hasOtherUsableAccount = checkoutViewModel.accounts.any { it != checkoutViewModel.selectedAccount && it.hasAvailableBalance && !it.isLocked }
        // The locked case is checked before the no-balance case. In both cases showErrorMessage
        // also hides Pay Now.
        if (selectedAccount.isLocked) {
            accountBalanceTV.text = requireContext().getString(R.string.co_syvelix_account_locked_text)
            showErrorMessage(
                when (hasOtherUsableAccount) {
                    true -> getString(R.string.co_syvelix_checkout_account_locked_has_other_account_text)
                    false -> getString(R.string.co_syvelix_checkout_account_locked_text)
                }
            )
            notEnoughFundsTV.isVisible = false
        } else if (!selectedAccount.hasAvailableBalance) {
            showErrorMessage(
                when (hasOtherUsableAccount) {
                    true -> getString(R.string.co_syvelix_checkout_not_enough_funds_account_text)
                    false -> getString(R.string.co_syvelix_checkout_not_enough_funds_zip_text)
                }
            )
        }
        // The cart supplies these amounts already formatted for display.
        itemTotalTV.text = shoppingCart.displayedItemTotalAmount
        gstTV.text = shoppingCart.displayedGSTAmount
        deliveryTV.text = shoppingCart.displayedDeliveryAmount
        yourTotalTV.text = shoppingCart.displayedYourTotalAmount
        // Change account is offered only when there is more than one account to switch to.
        changeAccountButton.isVisible = checkoutViewModel.accounts.size > 1
        // A null or empty given name falls back to "there".
        greetingTV.text = resources.getString(
            R.string.co_syvelix_checkout_title_greeting,
            checkoutViewModel.customer.givenName?.takeIf { it.isNotEmpty() } ?: "there"
        )
    }

    private fun showLoader() {
        payNowButton.isEnabled = false
        loadingOverlay.isVisible = true
        loadingProgressBar.showOrHideLoader(true)
    }

    private fun hideLoader() {
        payNowButton.isEnabled = true
        loadingProgressBar.showOrHideLoader(false)
        loadingOverlay.setVisibilityWithFade(View.GONE)
    }

    override fun bindViewEvents() {
        cancelButton.clicks {
            trackUserAction(label = "Cancel")
            requireActivity().finishWithCancel()
        }
        notYouButton.clicks {
            trackUserAction(label = "Not You?")
            logger.verbose("User tapped Not You? button")
            // After logging out, the ForceWebLogin extra is set on the activity's own intent
            // before recreate, so the recreated activity receives it.
            authManager.logout()
            lockViews()
            notYouButton.isEnabled = false
            with(requireActivity()) {
                intent.putExtra("co.syvelix.sdk.ForceWebLogin", true)
                recreate()
            }
        }
        changeAccountButton.clicks {
            trackUserAction(label = "Change")
            logger.verbose("User tapped Change account button")
            navigateTo(SelectAccountFragment())
        }
        payNowButton.clicks {
            trackUserAction(label = "Pay Now with Zip")
            // The click count is stored in the shared view model, so it is kept across fragments
            // of the same activity.
            checkoutViewModel.payNowButtonClickCount.incrementAndGet()
            lockViews()
            charge()
        }
    }

    /**
     * Runs in a coroutine from the fragment's own scope and returns its Job; the click handler
     * ignores the Job.
     */
    private fun charge() = launch {
        logger.debug("Start creating a charge...")
        // Waits for the start animation to finish before the network call begins.
        payNowButton.start().waitForAnim(300)
        this@CheckoutFragment.api(
            maxRetries = 2,
            onStart = {
                TrackingModule.trackCheckoutEvent(ZipSDKAnalyticEvent.Action.CHARGE)
            },
            onChallenge = ChallengeModule.challengeMediator,
            onError = { e ->
                launchWhenResumed {
                    // Failure sequence: fail animation (300 ms), a 1000 ms pause, the error
                    // message fades in, it stays for about 3000 ms, and then the outcome is
                    // decided. That adds up to roughly 4.6 s before the activity finishes or the
                    // button resets.
                    logger.error("Charge failed: ${e.message}", e)
                    unlockViews()
                    errorOverlay.isVisible = true
                    payNowButton.fail().waitForAnim(300)
                    delay(1000)
                    payNowButton.pause()
                    // Anything other than a network error gets the generic API error text.
                    errorMessage = when (e.errorType) {
                        ErrorType.NETWORK_ERROR -> getString(R.string.co_syvelix_checkout_generic_network_error)
                        ErrorType.API_ERROR -> getString(R.string.co_syvelix_checkout_generic_api_error)
                        else -> getString(R.string.co_syvelix_checkout_generic_api_error)
                    }
                    waitForAnim(300)
                    delay(3000)
                    // The view model decides whether another attempt is allowed; if it is not, the
                    // activity finishes and passes on this exception.
                    if (checkoutViewModel.isReachMaxRetryAttempts) {
                        requireActivity().finishWithError(e)
                    } else {
                        // Setting null fades the message out and hides it once the animation ends.
                        errorMessage = null
                        waitForAnim(300)
                        errorOverlay.isVisible = false
                        payNowButton.reset().waitForAnim(300)
                    }
                }
            },
            onSuccess = {
                launchWhenResumed {
                    // The success animation plays and stays on screen for 1.8 s before the
                    // activity closes.
                    payNowButton.succeed().waitForAnim(300)
                    delay(1800)
                    unlockViews()
                    val dataIntent = Intent().apply {
                        // If chargeResponse is null, the intent has no result extra, but the
                        // activity still finishes with success.
                        checkoutViewModel.chargeResponse?.let {
                            putExtra(
                                "zip_checkout_result",
                                ZipSDKInternalResult(
                                    shoppingCart = shoppingCart,
                                    chargeResponse = it
                                )
                            )
                        }
                    }
                    logger.debug("Charge successful!")
                    requireActivity().finishWithSuccess(dataIntent)
                }
            }
        ) {
            // Runs as the API call for api(), which retries it up to 2 times.
            checkoutViewModel.createCharge(shoppingCart = shoppingCart)
        }
    }

    /**
     * Shows the message at once with no fade and hides Pay Now entirely. renderViews uses this for
     * account problems, while charge errors use the animated errorMessage property.
     */
    private fun showErrorMessage(message: String) {
        payNowButton.isVisible = false
        errorMessageView.isVisible = true
        errorMessageTextView.text = message
    }

    // Fades the error message in when set, out when cleared
    internal var errorMessage: String? = null
        set(value) {
            field = value
            val view = errorMessageView
            val show: () -> Unit
            val afterAnimationEnd: () -> Unit
            val from: Float
            val to: Float
            // The text changes right away in both cases, so when cleared, the box fades out
            // already empty.
            errorMessageTextView.text = value
            if (value != null) {
                // For a new message, the view is made visible before the alpha goes from 0 to 1;
                // when clearing, it stays visible until the fade from 1 to 0 ends.
                show = { view.isVisible = true }
                afterAnimationEnd = { errorMessageTextView.text = value }
                from = 0f
                to = 1f
            } else {
                show = {}
                afterAnimationEnd = { view.isVisible = false }
                from = 1f
                to = 0f
            }
            show()
            val animator = ObjectAnimator.ofFloat(view, "alpha", from, to)
            animator.interpolator = LinearInterpolator()
            AnimatorSet().apply {
                // The set's 300 ms duration also applies to the alpha animator it plays.
                duration = 300L
                play(animator)
                addListener(
                    object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animator: Animator) {
                            afterAnimationEnd()
                        }
                    }
                )
            }.start()
        }

    companion object {

        /**
         * This is how callers supply the cart, since the setter is private.
         */
        fun newInstance(args: ZipShoppingCart) = CheckoutFragment().apply {
            this.shoppingCart = args
        }
    }
}
