/*
 * Shows a screen for redeeming the collectable rewards balance into one of the user's accounts.
 * The balance and accounts are loaded together from onViewCreated and again on each retry click,
 * and the view moves between LOADING, CONTENT and ERROR_STATE. The redeem click chain is wired in
 * onStart. It fetches accounts and opens a selector dialog only when there is more than one. It
 * then rejects locked accounts and calls redeem, carrying failures as Result values so they reach
 * handleError through onNext. selectedAccount, written in that chain, is read after success to
 * build the success screen. The Lottie view and its text label are shared by the loading, success
 * and error states.
 */
package co.syvelix.view.reward.redeem

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.data.model.service.getData
import co.syvelix.data.model.service.isSuccess
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.util.isSuccessAndNotNull
import co.syvelix.util.logEvent
import co.syvelix.util.spanText
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.toDollarStringTrimmed
import co.syvelix.view.common.widgets.accountselector.AccountSelectorDialogFragment
import co.syvelix.view.common.widgets.accountselector.AccountSelectorViewModel
import co.syvelix.view.common.widgets.accountselector.Callback
import co.syvelix.view.reward.overview.RewardOverviewViewModel
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.viewModelByClass

/**
 * UI members such as titleTv, redeemBtn and loadingRedeemAnimView are reached through the
 * RewardsRedeemFragmentUi interface, delegated to one RewardsRedeemFragmentUiImpl created with
 * each fragment.
 */
class RewardsRedeemFragment : AbstractFragment(), RewardsRedeemFragmentUi by RewardsRedeemFragmentUiImpl() {

    private val rewardRedeemViewModel: RewardRedeemViewModel by viewModelByClass(clazz = RewardRedeemViewModel::class)

    /**
     * Resolved from the parent fragment's scope rather than this fragment's, so refreshAfterRedeem
     * acts on the parent's view model.
     */
    private val rewardOverviewViewModel: RewardOverviewViewModel by viewModelByClass(
        from = { requireParentFragment() },
        clazz = RewardOverviewViewModel::class
    )

    /**
     * Set only when a redeem starts on an unlocked account; handleSuccess skips navigation while
     * it is still null.
     */
    private var selectedAccount: Account? = null

    override val shouldHideBottomBar = true

    override val trackingPageName: String = "rewards_redemption"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRewardsBalanceSubscription()
    }

    /**
     * Zips the balance and accounts streams so content is set only after both have answered.
     * take(1) keeps the first pair, and delay holds it 100 ms after loading is shown. Retry calls
     * this again, building a new chain under the same tag.
     */
    private fun setupRewardsBalanceSubscription() {
        val rewardsSetupSubscription =
            Observables.zip(
                rewardRedeemViewModel.getBalance(),
                rewardRedeemViewModel.fetchAccounts()
            ).doOnSubscribe {
                // Runs on subscription, before either source emits, so the loading state shows
                // during the fetch.
                setupViewState(ViewState.LOADING)
            }.take(1)
                .delay(100, TimeUnit.MILLISECONDS)
        compositeLifecycleSubscribe(
            rewardsSetupSubscription,
            "rewardsSetupSubscription",
            onNext = { (balanceResult, accountsResponse) ->
                if (balanceResult.isSuccessAndNotNull() && accountsResponse.isSuccess()) {
                    // isSuccessAndNotNull was checked just above, so getOrThrow returns the value
                    // here.
                    val balance = balanceResult.getOrThrow()
                    // The !! relies on a successful accounts response always carrying data.
                    val accounts = accountsResponse.getData()!!
                    setContent(
                        balance.collectable.toDouble(),
                        accounts
                    )
                    setupViewState(ViewState.CONTENT)
                } else {
                    // Prefers the balance failure, then the throwable of an accounts ApiError. If
                    // neither exists, for example a successful balance holding null next to a
                    // successful accounts response, a generic exception still drives the error
                    // view.
                    val error = listOf(
                        balanceResult.exceptionOrNull(),
                        (accountsResponse as? ApiError)?.throwable
                    ).filterNotNull().firstOrNull() ?: Exception("Rewards Redeem Exception")
                    handleErrorState(error)
                }
            },
            onError = { handleErrorState(it) }
        )
    }

    /**
     * The throwable goes to the empty state view before ERROR_STATE is shown; that view's action
     * button is the retry wired in onStart.
     */
    private fun handleErrorState(throwable: Throwable) {
        emptyStateViewUI.handleError(throwable)
        setupViewState(ViewState.ERROR_STATE)
    }

    /**
     * The same trimmed dollar string fills the title, its highlighted span and the button. The
     * subtitle names the account only when exactly one exists and is left untouched for zero or
     * several.
     */
    private fun setContent(
        amount: Double,
        accounts: List<Account>
    ) = with(requireContext()) {
        val title = getString(R.string.rewards_redeem_title, amount.toDollarStringTrimmed())
        titleTv.spanText(title, amount.toDollarStringTrimmed(), R.color.zipTeal)

        val buttonText = getString(R.string.rewards_redeem_button_text, amount.toDollarStringTrimmed())
        redeemBtn.text = buttonText

        if (accounts.size == 1) {
            val firstAccount = accounts.first()
            val accountName = getString(firstAccount.productType.labelRes)
            val subtitleText = getString(R.string.rewards_redeem_subtitle, accountName)
            subtitleTv.text = subtitleText
        }
    }

    /**
     * Turns the selector dialog into a stream. The dialog goes out through parentChildNav, and
     * each selection is emitted to the subscriber. A cancel emits nothing, so a waiting chain gets
     * no value from it.
     */
    private fun getAccountSelectorObservable(): Observable<Account> {
        return Observable.create { emitter ->
            val dialogFragment = AccountSelectorDialogFragment.newInstance(
                actionType = AccountSelectorViewModel.ActionType.REDEEM,
                callback = object : Callback {
                    override fun onAccountSelected(account: Account) {
                        emitter.onNext(account)
                    }
                    override fun onSelectionCancelled() {
                    }
            })
            parentChildNav.dialogFragmentSubject.onNext(dialogFragment)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart builds both click subscriptions afresh.
        val redeemButtonSubscription = redeemBtn
            .throttleClicks()
            .switchMap {
                rewardRedeemViewModel.fetchAccounts()
                    .take(1)
            }
            .switchMap { accountsResponse ->
                if (accountsResponse.isSuccess()) {
                    val accounts = accountsResponse.getData()!!
                    // Two or more accounts open the selector, and take(1) ends that inner stream
                    // after one pick. Exactly one account is used directly.
                    if (accounts.size > 1) {
                        getAccountSelectorObservable().take(1).map { Result.success(it) }
                    } else {
                        // With no accounts, first() throws, and the failed Result goes through
                        // onNext to handleError, so the click stream lives on.
                        Observable.just(runCatching { accounts.first() })
                    }
                } else {
                    // A failed Result, not a throw, so the click stream is not ended by onError.
                    // Any non-success response is cast to ApiError.
                    Observable.just(Result.failure<Account>((accountsResponse as ApiError).throwable))
                }
            }
            .switchMap { accountResult ->
                val account = accountResult.getOrElse { return@switchMap Observable.just(Result.failure(it)) }
                // A locked account becomes a RewardInvalidRedeemAccountException result, which
                // handleError maps to the check-your-account message.
                if (account.isLocked) {
                    Observable.just(Result.failure(RewardInvalidRedeemAccountException()))
                } else {
                    // Stored before redeem so handleSuccess can read its product type after the
                    // call returns.
                    selectedAccount = account
                    setLoadingAnimation(account)
                    rewardRedeemViewModel.redeem(account)
                }
            }
        // Both onNext failures and onError go to handleError. onNext separates a success from a
        // failed Result.
        compositeLifecycleSubscribe(
            redeemButtonSubscription,
            "rewardsRedeem",
            onNext = { result ->
                if (result.isSuccess) {
                    handleSuccess()
                } else {
                    handleError(result.exceptionOrNull())
                }
            },
            onError = { handleError(it) }
        )
        // Retry calls refresh on the view model before rebuilding the load subscription.
        val retryButtonSubscription = emptyStateViewUI.actionButton.throttleClicks()
        lifecycleSubscribe(retryButtonSubscription) {
            rewardRedeemViewModel.refresh()
            setupRewardsBalanceSubscription()
        }
    }

    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * Starts the success animation at once and logs the event. After 2000 ms it opens the success
     * screen with the product type and collectibleAmount, then asks the overview to refresh. If
     * either value is null, neither happens.
     */
    private fun handleSuccess() {
        setSuccessAnimation()
        launch {
            delay(2000)
            val productType = selectedAccount?.productType
            val amount = rewardRedeemViewModel.collectibleAmount
            if (productType != null && amount != null) {
                parentChildNav.fragmentSubject.onNext(
                    RewardsRedeemSuccessFragment.newInstance(productType, amount)
                )
                rewardOverviewViewModel.refreshAfterRedeem()
            }
        }
        logEvent(
            label = "Reedeem",
            page = trackingPageName,
            action = "success"
        )
    }

    /**
     * Always shows the error icon and one snackbar, then brings the redeem button back after 2000
     * ms so another attempt is possible. Network and connection errors are checked first, then a
     * locked account. Anything else, including a null throwable (whose ioError is null), gets the
     * fallback message.
     */
    private fun handleError(throwable: Throwable? = null) {
        setRedeemError()
        val ioError = throwable?.convertToIOError()
        when {
            ioError in listOf(IOResponse.NETWORK_ERROR, IOResponse.CONNECTION_ERROR) ->
                nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.network_not_available_message))
            throwable is RewardInvalidRedeemAccountException ->
                nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.check_your_account))
            else ->
                nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.fallback_error_message))
        }
        launch {
            delay(2000)
            setRedeemButtonVisible()
        }
        logEvent(
            label = "Reedeem",
            page = trackingPageName,
            action = "error"
        )
    }

    private fun setRedeemButtonVisible() {
        loadingRedeemAnimView.visibility = INVISIBLE
        loadingRedeemAnimTextTv.visibility = GONE
        redeemBtn.visibility = VISIBLE
        redeemErrorIv.visibility = GONE
    }

    /**
     * Loops frames 1 to 58 while redeem runs, with a label naming the account's product type.
     */
    private fun setLoadingAnimation(account: Account) {
        loadingRedeemAnimView.visibility = VISIBLE
        redeemBtn.visibility = INVISIBLE
        val productTypeText = getString(account.productType.stringRes)
        val loadingText = requireContext().getString(R.string.rewards_redeeming_loading_text, productTypeText)
        loadingRedeemAnimView.setupAnimation(
            isLoop = true,
            minFrame = 1,
            maxFrame = 58,
            animationText = loadingText
        ).playAnimation()
        redeemBtn.visibility = INVISIBLE
        redeemErrorIv.visibility = GONE
    }

    private fun setSuccessAnimation() {
        loadingRedeemAnimView.visibility = VISIBLE
        loadingRedeemAnimTextTv.visibility = VISIBLE
        // Starting at the current frame lets the animation continue from wherever the loading loop
        // stopped, then play once up to frame 100.
        loadingRedeemAnimView.setupAnimation(
            isLoop = false,
            minFrame = loadingRedeemAnimView.frame,
            maxFrame = 100,
            animationText = "Success"
        ).playAnimation()
        redeemBtn.visibility = INVISIBLE
        redeemErrorIv.visibility = GONE
    }

    private fun setRedeemError() {
        loadingRedeemAnimView.visibility = INVISIBLE
        loadingRedeemAnimTextTv.visibility = GONE
        redeemBtn.visibility = INVISIBLE
        redeemErrorIv.visibility = VISIBLE
        loadingRedeemAnimTextTv.visibility = VISIBLE
        loadingRedeemAnimTextTv.text = "Failed to Redeem"
    }

    /**
     * Cancels any running play, limits playback to the given frame range, sets the repeat mode and
     * adds a listener that shows animationText when playback starts. It returns the view so the
     * caller can chain playAnimation. By default it keeps the current frame and the composition's
     * maximum frame.
     */
    private fun LottieAnimationView.setupAnimation(
        isLoop: Boolean = false,
        minFrame: Int = frame,
        maxFrame: Int = this.maxFrame.toInt(),
        animationText: String? = null,
    ): LottieAnimationView {
        cancelAnimation()
        setMinAndMaxFrame(minFrame, maxFrame)
        // A repeat count of 0 plays the range once.
        repeatCount = if (isLoop) LottieDrawable.INFINITE else 0
        addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (animationText != null) {
                    loadingRedeemAnimTextTv.visibility = VISIBLE
                    loadingRedeemAnimTextTv.text = animationText
                }
            }
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        return this
    }
}
