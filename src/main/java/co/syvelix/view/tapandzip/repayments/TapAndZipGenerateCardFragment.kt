/*
 * Runs the card-generation screen. Once the view exists, it takes the first account from the
 * activity-shared view model and asks the view model to generate a card. Meanwhile it drives a
 * Lottie graphic through chained loading, completion and looping success segments. Success
 * refreshes cards and, after a wait, the repayment schedule; failure shows the error state. Click
 * subscriptions made in onStart emit a provisioning signal or pop the navigation stack.
 */
package co.syvelix.view.tapandzip.repayments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.service.cancelOnError
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.MarketingEvent
import co.syvelix.util.logEvent
import co.syvelix.util.logMarketingEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.tapandzip.TapAndZipViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModelByClass

/**
 * The views and setupViewState come by delegation from TapAndZipGenerageCardFragmentUiImpl, so
 * graphicIv and the buttons are the implementation's members.
 */
class TapAndZipGenerateCardFragment : AbstractFragment(), TapAndZipGenerageCardFragmentUi by TapAndZipGenerageCardFragmentUiImpl(), ViewStateManager {
    override val shouldHideBottomBar = true
    override val enterAnimation: Int
        get() = R.anim.fade_in
    override val trackingPageName = "card_creation"

    /**
     * Scoped to the host activity, so its subjects and account stream are shared with other
     * screens of that activity; resolving it without an activity throws IllegalStateException.
     */
    internal val tapAndZipViewModel by viewModelByClass(
        clazz = TapAndZipViewModel::class,
        from = { activity ?: throw IllegalStateException("Parent activity should not be null") }
    )
    val walletRepository: WalletRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // createView comes from the delegated Anko component and builds the layout with this
        // fragment as owner.
        return createView(AnkoContext.create(requireContext(), this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // take(1) keeps only the first account, so later emissions of the shared stream never
        // start another card generation.
        val zipPayAccountObservable = tapAndZipViewModel.getZipPayAccountObservable()
            .cancelOnError()
            .take(1)

        generateCard(zipPayAccountObservable)
    }

    override fun onStart() {
        super.onStart()
        // The add-to-wallet tap logs a marketing event, emits on pushProvisionSignal and then pops
        // the full back stack.
        lifecycleSubscribe(addToWalletButton.trackedClicks(page = trackingPageName, label = "Add to Google Pay")) {
            logMarketingEvent(MarketingEvent.TZ_ADD_TO_WALLET)
            tapAndZipViewModel.pushProvisionSignal.onNext(Unit)
            parentChildNav.popFullBackStackSubject.onNext(Unit)
        }

        lifecycleSubscribe(addLaterTextButton.trackedClicks(page = trackingPageName)) {
            parentChildNav.popFullBackStackSubject.onNext(Unit)
        }

        // The empty-state action pops only one entry, unlike the other buttons, which pop the full
        // back stack.
        lifecycleSubscribe(emptyStateViewUI.actionButton.throttleClicks()) {
            parentChildNav.popBackStackSubject.onNext(Unit)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        parentChildNav.popFullBackStackSubject.onNext(Unit)
    }

    private fun generateCard(zipPayAccountObservable: Observable<Account>) {
        // The first observeOn runs the loading animation on the main thread, since doOnNext
        // touches views. switchMap keeps one generateCard result per account, and the second
        // observeOn moves that result back to the main thread whatever scheduler generateCard
        // emits on.
        val tapAndZipGenerateCardObservable = zipPayAccountObservable
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                playLoadingAnimation()
            }
            .switchMap {
                tapAndZipViewModel.generateCard(it).take(1)
            }
            .observeOn(AndroidSchedulers.mainThread())

        tapAndZipGenerateCardObservable.compositeApiSubscribe(identifier = "tapAndZipGenerateCardObservable", onNext = {
            playCompleteLoadingAnimation()
            tapAndZipViewModel.refreshCardsSubject.onNext(Unit)
            launch {
                delay(3000)
                tapAndZipViewModel.refreshRepaymentSchedule()
            }
            logEvent(label = "Activate", value = "success")
            logMarketingEvent(MarketingEvent.TZ_CARD_ACTIVATED)
        }, onError = {
            setupViewState(ViewState.ERROR_STATE)
            emptyStateViewUI.handleError(it)
            it.logNonFatalException()
            logEvent(label = "Activate", value = "error")
        })
    }

    /**
     * Phases chain through the completion callback given to setupAnimation. Here frames 1–31 play
     * once, then frames 32–69 loop until generation succeeds and playCompleteLoadingAnimation
     * cancels them.
     */
    private fun playLoadingAnimation() {
        graphicIv.cancelAnimation()
        setupViewState(ViewState.LOADING)
        setupAnimation(
            animation = graphicIv,
            loop = false,
            startFrame = 1,
            endFrame = 31
        ) {
            setupAnimation(
                animation = graphicIv,
                loop = true,
                startFrame = 32,
                endFrame = 69
            ).playAnimation()
        }.playAnimation()
    }

    /**
     * Called on success. It cancels the loading loop and plays frames 0–84 once, then hands over
     * to the success segment.
     */
    internal fun playCompleteLoadingAnimation() {
        graphicIv.cancelAnimation()
        setupAnimation(
            animation = graphicIv,
            loop = false,
            startFrame = 0,
            endFrame = 84
        ) {
            playSuccessAnimation()
        }.playAnimation()
    }

    private fun playSuccessAnimation() {
        graphicIv.cancelAnimation()
        // The content state is set only here, after the completion segment has finished, as frames
        // 85–121 begin.
        setupViewState(ViewState.CONTENT)
        setupAnimation(
            animation = graphicIv,
            loop = false,
            startFrame = 85,
            endFrame = 121
        ) {
            playLoopEndAndSetContent()
        }.playAnimation()
    }

    /**
     * Final phase: loops frames 122–170 with no completion callback, so the graphic keeps
     * animating until the screen is left.
     */
    private fun playLoopEndAndSetContent() {
        val animation = setupAnimation(
            animation = graphicIv,
            loop = true,
            startFrame = 122,
            endFrame = 170
        )
        animation.playAnimation()
    }
}
