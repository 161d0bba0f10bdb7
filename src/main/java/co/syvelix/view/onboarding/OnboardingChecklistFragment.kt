/*
 * Shows the onboarding checklist screen. It builds its views through the delegated checklist UI
 * and reads the current stage from an onboarding view model shared with the activity. When the
 * view is created, the segmented progress bar animates to that stage's progress. On start it wires
 * three things: toolbar back clicks, toolbar elevation on scroll, and checklist item clicks. Each
 * item click is logged and then either pushes the carousel fragment or, for the schedule stage,
 * waits for a non-empty list of visible product types and opens the scheduled-payments web view
 * with a back-press override.
 */
package co.syvelix.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.repository.WalletRepository
import co.syvelix.util.animateTo
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.view.BackPressCallback
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.core.scrollChangeEvents
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import kotlinx.coroutines.launch

@Deprecated("The onboarding flow need re-design")
class OnboardingChecklistFragment : AbstractFragment(),
    OnboardingChecklistUi by OnboardingChecklistUiImpl() {

    override val shouldHideBottomBar: Boolean get() = true

    override val trackingFunnelName get() = "checklist"

    override val trackingPageName get() = "onboarding_checklist"

    /**
     * Throws if the shared view model has no displayed stage yet, because of the not-null
     * assertion.
     */
    override val trackingValueName get() = onboardingViewModel.displayedStage!!.getTrackingName()

    private val walletRepository: WalletRepository by inject()
    val onboardingViewModel: OnboardingViewModel by sharedViewModel()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The displayed stage must already be set when the view is created; the bar animates to
        // that stage's progress value.
        segmentedProgressBar.animateTo(
                onboardingViewModel.displayedStage!!.progress
        )
    }

    override fun onStart() {
        super.onStart()

        // These subscriptions are made in onStart, so they are set up again on every start; the
        // toolbar's navigation icon is handled as a back press on the hosting activity.
        lifecycleSubscribe(toolbar.navigationClicks()) { (requireActivity() as AbstractActivity).onBackPressed() }

        lifecycleSubscribe(
                contentScrollView.scrollChangeEvents()
                        .distinctUntilChanged()
        ) {
            // Any scroll away from the top raises the toolbar by 2dp in pixels, so a density of
            // 3.0 gives 6f; at the top the elevation returns to 0f.
            toolbar.elevation = when (it.scrollY > 0) {
                true -> 2 * requireActivity().resources.displayMetrics.density
                else -> 0f
            }
        }

        // Clicks pass through throttle() first, and each handled click is logged with its stage's
        // tracking name before any navigation.
        lifecycleSubscribe(checklistItemClicks.throttle()) { itemClicked ->
            // Track
            logEvent(
                    label = "current_step",
                    value = itemClicked.getTrackingName()
            )

            when (itemClicked) {
                // Both of these stages open the same carousel screen; stages not listed below do
                // nothing after logging.
                OnboardingStage.MAKE_PURCHASE,
                OnboardingStage.EXPLORE_ZIP -> nav.fragmentSubject.onNext(OnboardingCarouselFragment())

                // Errors are dropped and empty lists filtered out, and take(1) makes the
                // navigation fire at most once; the subscription is tied to ON_STOP.
                OnboardingStage.SETUP_SCHEDULE -> {
                    // Go to the scheduled payment
                    lifecycleSubscribe(
                            walletRepository.visibleAccountProductTypes
                                    .withoutErrors()
                                    .filter { it.isNotEmpty() }
                                    .take(1),
                            Lifecycle.Event.ON_STOP
                    ) {
                        launch {
                            // The first product type in the list decides which product's
                            // scheduled-payments page opens.
                            nav.productWebViewNavigationSubject.onNext(
                                    WebViewNavParams(it.first(), WebViewNavItemType.SCHEDULED_PAYMENTS)
                            )
                            // The next back press pops the back stack down to, and including, the
                            // entry named "1", instead of going back a single step.
                            nav.overrideNextBackPress =
                                    BackPressCallback(this@OnboardingChecklistFragment,
                                            block = {
                                                with(supportFragmentManager) {
                                                    // pop back to the entry named "1", inclusive
                                                    popBackStack(
                                                            /* name = */ "1",
                                                            /* flags = */ FragmentManager.POP_BACK_STACK_INCLUSIVE
                                                    )
                                                }
                                            })
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
