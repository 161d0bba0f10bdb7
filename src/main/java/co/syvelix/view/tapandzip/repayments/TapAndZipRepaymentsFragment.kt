/*
 * Shows a terms screen whose text, button label and background come from the first value the
 * shared TapAndZipViewModel emits. The fragment builds its views through a separate UI object and
 * forwards every view property and setupViewState to it. Navigation goes through parentChildNav
 * subjects. The system back action signals popFullBackStackSubject and the toolbar arrow signals
 * popBackStackSubject. The continue button logs an event and pushes TapAndZipGenerateCardFragment,
 * and the link in the body text opens a terms web page.
 */
package co.syvelix.view.tapandzip.repayments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.R
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.model.service.wallet.RepaymentSchedule
import co.syvelix.util.EventType
import co.syvelix.util.clickableText
import co.syvelix.util.logEvent
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.tapandzip.TapAndZipViewModel
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.squareup.picasso.Picasso

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class TapAndZipRepaymentsFragment : AbstractFragment(), TapAndZipRepaymentsFragmentUi,
    ViewStateManager {

    override var trackingPageName: String = ""

    /**
     * Owns the real views, so the forwarding getters below only return usable views after
     * createView has run.
     */
    private val uiImpl: TapAndZipRepaymentsUiImpl = TapAndZipRepaymentsUiImpl()

    // Shared with the host activity
    private val tapAndZipViewModel by sharedViewModel<TapAndZipViewModel>()

    override val shouldHideBottomBar = true
    override val trackingFunnelName: String
        get() = trackingFunnelNameMMROptional

    override val emptyStateViewUI: EmptyStateViewUI
        get() = uiImpl.emptyStateViewUI

    override val toolbar: MaterialToolbar
        get() = uiImpl.toolbar

    override val backgroundIv: ImageView
        get() = uiImpl.backgroundIv
    override val titleTv: TextView
        get() = uiImpl.titleTv
    override val bodyTv: TextView
        get() = uiImpl.bodyTv
    override val continueBtn: MaterialButton
        get() = uiImpl.continueBtn
    override val loadingIndicator: LottieAnimationView
        get() = uiImpl.loadingIndicator
    override val loadingMaskView: View
        get() = uiImpl.loadingMaskView

    override val container: ConstraintLayout
        get() = uiImpl.container

    /**
     * The page view is logged explicitly in setupRepaymentPageTracking.
     */
    override val shouldTrackPageViews: Boolean = false

    private var trackingValue: Any? = null

    override fun setupViewState(viewState: ViewState) {
        uiImpl.setupViewState(viewState)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the base handling, this asks the parent to clear its whole back stack, unlike the
        // toolbar arrow, which pops a single entry.
        parentChildNav.popFullBackStackSubject.onNext(Unit)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is built in code through Anko, so inflater and container are not used.
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun createView(ui: AnkoContext<TapAndZipRepaymentsFragment>): View {
        return uiImpl.createView(ui)
    }

    override fun onStart() {
        super.onStart()

        // Everything below runs on every onStart, so content, tracking and click handling are set
        // up again each time the fragment restarts.
        lifecycleSubscribe(toolbar.navigationClicks()) {
            parentChildNav.popBackStackSubject.onNext(Unit)
        }

        // The content state is shown at once, and the text fields fill in when the terms subject
        // emits.
        setupViewState(ViewState.CONTENT)
        setupContent()
        setupRepaymentPageTracking()

        lifecycleSubscribe(
            continueBtn.throttleClicks().doOnNext {
                logEvent(
                    value = trackingValue,
                    label = "Accept & Activate"
                )
            }
        ) {
            parentChildNav.fragmentSubject.onNext(TapAndZipGenerateCardFragment())
        }
    }

    private fun setupContent() {
        // take(1) applies only the first terms value, so later emissions do not rewrite the
        // screen.
        tapAndZipViewModel.tapAndZipTermsAndConditionsSubject.take(1).compositeLifecycleSubscribe(
            identifier = "tapAndZipRepaymentsContent",
            onNext = {
                bodyTv.text = it.copy
                bodyTv.clickableText(
                    it.copy,
                    it.clickableCopy,
                    onClick = { navigateToTermsAndConditions(shouldRepaymentOptIn = false) }
                )
                titleTv.text = it.title
                continueBtn.text = it.activateButtonLabel
                it.backgroundImageUrl?.apply {
                    // Loads the remote image and falls back to the bundled graphic if loading
                    // fails.
                    Picasso.get()
                        .load(it.backgroundImageUrl)
                        .error(defaultBackgroundImageRes)
                        .into(backgroundIv)
                } ?: run {
                    // With no URL, the bundled graphic is set directly, and !! assumes that
                    // drawable resource resolves.
                    backgroundIv.setImageDrawable(
                        AppCompatResources.getDrawable(
                            requireContext(), defaultBackgroundImageRes
                        )!!
                    )
                }
            })

        (backgroundIv.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Keeps 56dp below the background image, converted to pixels for this device's
            // density. Assigning layoutParams back makes the view apply the new margin.
            bottomMargin = requireActivity().dip(56)
            backgroundIv.layoutParams = this
        }
    }

    /**
     * Called from onStart, so a page view is logged each time the fragment starts.
     */
    private fun setupRepaymentPageTracking() {
        trackingPageName = trackingPageNameTandC
        logEvent(EventType.PAGE_VIEW, value = trackingValue)
    }


    /**
     * Serves both as Picasso's error image and as the image used when no URL is given.
     */
    private val defaultBackgroundImageRes: Int = R.drawable.tap_and_zip_repayments_graphic

    /**
     * The flag picks between two terms web pages. The body-text link always passes false.
     */
    internal fun navigateToTermsAndConditions(shouldRepaymentOptIn: Boolean) {
        parentChildNav.fragmentSubject.onNext(
            ZipBasicNativeWebFragment.getInstance(
                if (shouldRepaymentOptIn) {
                    requireContext().getString(R.string.tap_and_zip_repayment_change_t_and_c_url)
                } else {
                    requireContext().getString(R.string.tap_and_zip_no_repayment_change_t_and_c_url)
                }
            )
        )
    }
}

/**
 * These name the parts of a pair that holds an account together with the result of loading its
 * repayment schedule.
 */
val Pair<Account, ApiResult<RepaymentSchedule>>.account: Account
    get() = first

val Pair<Account, ApiResult<RepaymentSchedule>>.repaymentResult: ApiResult<RepaymentSchedule>
    get() = second

/**
 * Returned by the trackingFunnelName getter.
 */
private const val trackingFunnelNameMMROptional = "T&Cs"
private const val trackingPageNameTandC = "accept_T&Cs"
