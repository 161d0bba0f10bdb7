/*
 * Shows a paged onboarding carousel whose pages and click actions are chosen by the shared view
 * model's displayed stage, and only MAKE_PURCHASE and EXPLORE_ZIP are supported. The UI comes from
 * the delegated OnboardingCarouselUi, and the pager adapter receives the target list for the
 * current stage. Page clicks arrive through the view model's carouselClicks relay, where the
 * target's type decides whether to open a web page or a wallet view, or to run an inline action.
 * When scrolling settles, page clickability and the indicator are updated, and page selections are
 * forwarded to the view model.
 */
package co.syvelix.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.WebViewNavItemType
import co.syvelix.data.model.webview.WebViewNavParams
import co.syvelix.data.repository.WalletRepository
import co.syvelix.di.KoinName
import co.syvelix.util.logEvent
import co.syvelix.util.throttle
import co.syvelix.view.BackPressCallback
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import com.appboy.Appboy
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.viewpager.pageScrollStateChanges
import com.jakewharton.rxbinding3.viewpager.pageSelections

import io.reactivex.subjects.BehaviorSubject

import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

@Deprecated("The onboarding flow need re-design")
class OnboardingCarouselFragment :
    AbstractFragment(),
    OnboardingCarouselUi by OnboardingCarouselUiImpl() {

    private val onboardingViewModel by sharedViewModel<OnboardingViewModel>()

    private val onboardingStageSubject: BehaviorSubject<OnboardingStage> by inject(name = KoinName.ONBOARDING_STAGE.name)

    /**
     * Resolved when the fragment is constructed: this blocks until the repository's stream emits
     * once and then takes the first product type, so an empty list throws NoSuchElementException.
     */
    private val onboardingProduct: ProductType = get<WalletRepository>().visibleAccountProductTypes
        .withoutErrors()
        .take(1)
        .blockingSingle().first()

    override val shouldHideBottomBar: Boolean = true

    /**
     * Lazy, so it is first read when the adapter is built in onActivityCreated, and displayedStage
     * must be set by then; any stage other than the two below throws IllegalArgumentException.
     */
    private val clickTargets: List<OnboardingCarouselTarget> by lazy {
        when (stage) {
            OnboardingStage.MAKE_PURCHASE -> listOf(
                CategoryTarget("travel", "Travel"),
                CategoryTarget("home-office", "Home & Office"),
                CategoryTarget("see-more/tools", "Tools"),
                ActionTarget {
                    // The back-press override is set before the click is relayed, and it pops
                    // everything down to and including the back-stack entry named "1".
                    nav.overrideNextBackPress = (
                        BackPressCallback(this) {
                            supportFragmentManager.popBackStack(
                                "1",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                            )
                        }
                    )
                    // Relays an All Categories target through the shared carouselClicks relay, and
                    // this fragment's own handler does nothing for category targets.
                    onboardingViewModel.carouselClicks.accept(CategoryTarget("all", "All Categories"))
                }
            )
            OnboardingStage.EXPLORE_ZIP ->
                listOf(
                    UrlTarget("https://store.example/giftcards"),
                    WalletTarget(WebViewNavItemType.BILLS),
                    CategoryTarget("health-beauty", "Health & Beauty"),
                    ActionTarget {
                        // Throws if the Appboy SDK has no current user.
                        val user = Appboy.getInstance(requireContext()).currentUser!!
                        user.setCustomUserAttribute("explore_zip", true)

                        // Marks onboarding as finished on the shared stage subject before popping
                        // back to the "1" entry.
                        onboardingStageSubject.onNext(OnboardingStage.COMPLETED)
                        nav.popBackStackWithTagSubject.onNext("1")
                    }
                )
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Reads through to the view model on each access and throws if no stage is displayed.
     */
    val stage: OnboardingStage
        get() = onboardingViewModel.displayedStage!!

    override val trackingFunnelName: String = "checklist"
    override val trackingPageName: String = "onboarding_carousel"
    override val trackingValueName: String?
        get() = stage.getTrackingName()

    override val isLightStatusBar: Boolean
        get() = stage == OnboardingStage.EXPLORE_ZIP

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = createView(AnkoContext.create(requireContext(), this, false))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Building the adapter forces clickTargets, so the target list is fixed from this point.
        ocViewPager.adapter = OnboardingCarouselAdapter(ocViewPager, onboardingViewModel, clickTargets)

        // Bind toolbar navigation
        lifecycleSubscribe(ocToolbar.navigationClicks().throttle()) {
            logEvent(label = "carousel_close")
            (requireActivity() as AbstractActivity).onBackPressed()
        }

        // Sync page clickability and the page indicator once the pager settles
        lifecycleSubscribe(
            ocViewPager.pageScrollStateChanges()
                .filter { it == ViewPager.SCROLL_STATE_SETTLING }
                .map { ocViewPager.currentItem }
        ) { position ->
            ocViewPager.children
                .filter { it.tag != clickTargets.lastIndex } // The last page keeps its own clickable state
                .forEach { it.isClickable = it.tag == position }
            // Only SETTLING states reach here, and pages are matched to the position by their tag.
            // For example, settling on page 2 makes only the page tagged 2 clickable, leaving the
            // last page as is, and sets the indicator to (2, 1f).
            ocPageIndicator.setProgress(position, 1f)
        }
        // Each selected page index is forwarded into the view model's viewPagerSelections.
        lifecycleSubscribe(ocViewPager.pageSelections(), onboardingViewModel.viewPagerSelections)

        lifecycleSubscribe(onboardingViewModel.carouselClicks) { target ->
            when (target) {
                is CategoryTarget -> Unit
                is UrlTarget ->
                    nav.fragmentSubject.onNext(ZipBasicNativeWebFragment.getInstance(target.url, "Giftcards"))
                is WalletTarget -> nav.productWebViewNavigationSubject.onNext(WebViewNavParams(this.onboardingProduct, target.navItemType))
                is ActionTarget -> target.action()
            }
        }
    }
}
