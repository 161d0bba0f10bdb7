/*
 * Runs the onboarding welcome carousel. Its root background fades from navy to teal to yellow as
 * the pager scrolls, with the animator scrubbed by scroll position rather than played. On the page
 * at index 2, the skip button reads as done and the finish button appears. Both buttons send
 * WELCOME into the shared welcome view model's navigation stream while the fragment is started.
 */
package co.syvelix.view.welcome

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import co.syvelix.R
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment
import io.reactivex.Observable
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setTextResource
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class WelcomeCarouselFragment : AbstractFragment(), WelcomeCarouselUi by WelcomeCarouselUiImpl() {

    override val trackingPageName: String = "welcome"
    override val trackingFunnelName: String = "onboarding"
    override val isBeforePincode: Boolean = true
    /**
     * Page views are not tracked for this fragment.
     */
    override val shouldTrackPageViews = false

    private val welcomeViewModel: WelcomeViewModel by sharedViewModel()

    /**
     * Nullable so onDestroyView can release it; it is only touched between onActivityCreated and
     * onDestroyView.
     */
    private var backgroundColorAnimator: ObjectAnimator? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = createView(AnkoContext.create(requireContext(), this))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewPager.adapter = WelcomePagerAdapter(childFragmentManager)

        // Animate the background color of the root layout across the pages
        backgroundColorAnimator = ObjectAnimator.ofArgb(
            rootLayout,
            "backgroundColor",
            ContextCompat.getColor(requireContext(), R.color.zipNavy),
            ContextCompat.getColor(requireContext(), R.color.zipTeal),
            ContextCompat.getColor(requireContext(), R.color.zipYellow)
        ).setDuration(2000L)

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Each page spans 1000 ms of the 2000 ms animation, so the colours sit at 0, 1000
                // and 2000 ms; for example, position 0 with offset 0.5 gives 500 ms, halfway from
                // navy to teal.
                backgroundColorAnimator!!.currentPlayTime = ((position + positionOffset) * 1000).toLong()
            }

            override fun onPageSelected(position: Int) {
                logEvent(action = "swipe", position = position)

                // Index 2 is treated as the last page: skip becomes done and finish shows, and any
                // other page restores skip and hides finish without freeing its space.
                if (position == 2) {
                    skipBtn.setTextResource(R.string.welcome_carousel_done)
                    finishBtn.visibility = View.VISIBLE
                } else {
                    skipBtn.setTextResource(R.string.welcome_carousel_skip)
                    finishBtn.visibility = View.INVISIBLE
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Clicks from both buttons map to the same action, so skip and finish lead to the same
        // navigation.
        lifecycleSubscribe(
            Observable.merge(skipBtn.trackedClicks(), finishBtn.trackedClicks())
                .map { WelcomeNavAction.WELCOME },
            welcomeViewModel.welcomeNav
        )
    }

    override fun onDestroyView() {
        // Removes the listener that dereferences the animator with !!, so no scroll callback can
        // run after the animator is cleared below.
        viewPager.clearOnPageChangeListeners()
        backgroundColorAnimator = null
        super.onDestroyView()
    }
}
