/*
 * Builds one ViewPager page per entry in clickTargets and sends each page click to the view
 * model's carouselClicks, together with that page's target. Each page container is tagged with its
 * index, and the page transformer reads that tag to skip the last page and to calibrate its
 * centring from page 0. Subscriptions for a page are disposed when its container detaches. The
 * view model's displayedStage must be set before any page is built.
 */
package co.syvelix.view.onboarding

import android.view.View
import androidx.viewpager.widget.ViewPager
import co.syvelix.util.throttle
import co.syvelix.view.common.AnkoViewPagerAdapter
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import kotlin.math.abs

@Deprecated("The onboarding flow need re-design")
class OnboardingCarouselAdapter(
        viewPager: ViewPager,
        val onboardingViewModel: OnboardingViewModel,
        val clickTargets: List<OnboardingCarouselTarget>) : AnkoViewPagerAdapter(viewPager) {
    private val onboardingPageTransformer = object : ViewPager.PageTransformer {
        // Holds the position first reported for page 0; it is subtracted from later positions so
        // the resting page counts as centred.
        private var pageCenterErrorOffset: Float? = null
        override fun transformPage(page: View, position: Float) {
            if (page.tag == clickTargets.lastIndex) { // do not transform the last page
                return
            }

            if (pageCenterErrorOffset == null && page.tag == 0) {
                pageCenterErrorOffset = position
            }

            // Until page 0 has been seen, a fixed offset is used instead. For example, an
            // effective offset of 1 gives z≈0.33, scale≈0.93 and alpha 0.5.
            with(position - (pageCenterErrorOffset ?: 0.05785124f)) {
                val z = abs(this) / 3
                val s = 1 - z / 5
                page.alpha = 1 - abs(this) / 2
                page.scaleX = s
                page.scaleY = s
                // A negative Z scaled by density sinks farther pages behind nearer ones.
                page.translationZ = (-z * (2 * page.context.resources.displayMetrics.density))
                //this is for making the second last page transition smooth.
                if (page.tag == clickTargets.lastIndex - 1) {
                    // Shifts the second-last page left by 42dp per unit of offset, but only while
                    // it is left of centre.
                    page.translationX = if (this < 0) this * page.context.dip(42) else 0f
                }
            }
        }
    }

    init {
        viewPager.setPageTransformer(true, onboardingPageTransformer)
    }

    override fun getView(ankoContext: AnkoContext<ViewPager>, position: Int): View {
        val isLastPage = position == clickTargets.lastIndex
        // Throws if displayedStage is still null when a page is built.
        val displayedStage = onboardingViewModel.displayedStage!!
        val ui = OnboardingPagerItemUi.create(ankoContext, position, isLastPage, displayedStage)

        ui.clickableView.clicks()
                .throttle()
                .`as`(AutoDispose.autoDisposable(ui.container.detaches().take(1).ignoreElements()))
                .subscribe {
                    ui.logCarouselEvent("click")
                    onboardingViewModel.carouselClicks.accept(clickTargets[position])
                }
        onboardingViewModel.viewPagerSelections.filter { it == position }
                .`as`(AutoDispose.autoDisposable(ui.container.detaches().take(1).ignoreElements()))
                .subscribe {
                    ui.logCarouselEvent("view")
                }
        // The tag carries the index that the transformer compares against.
        return ui.container.apply { tag = position }
    }

    override fun getCount() = clickTargets.size
}
