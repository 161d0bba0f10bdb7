/*
 * Shows a carousel of onboarding pages picked by mode, with a continue button that steps forward
 * and finishes the flow on the last page. newInstance stores the mode, back-press lock and
 * tracking options as delegated properties and keeps the completion callback as a weak reference.
 * onViewCreated installs the adapter and a page listener that keeps the button label in step with
 * the page. onStart wires the button, then loads the pages and shows the button with the current
 * page's label. Back presses walk back one page before leaving.
 */
package co.syvelix.view.shop.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.EventType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.logEvent
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import java.lang.ref.WeakReference
import org.jetbrains.anko.AnkoContext

class OnboardingCarouselFragment : AbstractFragment(), OnboardingCarouselUi by OnboardingCarouselUiImpl() {

    companion object {
        /**
         * A null trackingPageName becomes an empty string, which turns off the page-view event in
         * onViewCreated.
         */
        fun newInstance(mode: OnboardingMode, callback: OnboardingCarouselCallback? = null, trackingPageName: String? = null, trackButtonClicks: Boolean = false, lockBackPress: Boolean = false): OnboardingCarouselFragment {
            return OnboardingCarouselFragment().apply {
                this.mode = mode
                this.lockBackPress = lockBackPress
                this._mTrackButtonClicks = trackButtonClicks
                this._mTrackingPageName = trackingPageName ?: ""
                callback?.let {
                    // The fragment does not keep the callback alive; if it is gone, finishing the
                    // last page clears the back stack instead.
                    this.mCallback = WeakReference(it)
                }
            }
        }

        /**
         * Both pages enable subtitle links; strings are resolved through the application context
         * on every call.
         */
        fun getTapAndZipOnboarding(): List<OnboardingItemModel> {
            return listOf(
                OnboardingItemModel(
                    title = ZipApp.context.getString(R.string.tap_and_zip_onboarding_page_1_title),
                    subtitle = ZipApp.context.getString(R.string.tap_and_zip_onboarding_page_1_subtitle),
                    imageRes = R.drawable.tap_and_zip_onboarding_1,
                    buttonText = ZipApp.context.getString(R.string.tap_and_zip_onboarding_page_1_button_text),
                    isSubtitleLinksEnabled = true
                ),
                OnboardingItemModel(
                    title = ZipApp.context.getString(R.string.tap_and_zip_onboarding_page_2_title),
                    subtitle = ZipApp.context.getString(R.string.tap_and_zip_onboarding_page_2_subtitle),
                    imageRes = R.drawable.tap_and_zip_onboarding_2,
                    buttonText = ZipApp.context.getString(R.string.tap_and_zip_onboarding_page_2_button_text),
                    isSubtitleLinksEnabled = true
                )
            )
        }

        fun getCashbackOnboarding(): List<OnboardingItemModel> {
            return listOf(
                OnboardingItemModel(
                    title = ZipApp.context.getString(R.string.cashback_onboarding_title_1),
                    imageRes = R.drawable.cashback_onboarding_1,
                    buttonText = ZipApp.context.getString(R.string.cashback_onboarding_button_text_1)
                ),
                OnboardingItemModel(
                    title = ZipApp.context.getString(R.string.cashback_onboarding_title_2),
                    subtitle = ZipApp.context.getString(R.string.cashback_onboarding_subtitle_2),
                    imageRes = R.drawable.cashback_onboarding_2,
                    buttonText = ZipApp.context.getString(R.string.cashback_onboarding_button_text_2)
                ),
                OnboardingItemModel(
                    title = ZipApp.context.getString(R.string.cashback_onboarding_title_3),
                    subtitle = ZipApp.context.getString(R.string.cashback_onboarding_subtitle_3),
                    imageRes = R.drawable.cashback_onboarding_3,
                    buttonText = ZipApp.context.getString(R.string.cashback_onboarding_button_text_3)
                )
            )
        }
    }

    var lockBackPress: Boolean by FragmentArgumentDelegate()
    var mode: OnboardingMode by FragmentArgumentDelegate()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createView(AnkoContext.create(requireContext(), this))
    }

    override val shouldHideBottomBar: Boolean
        get() = true

    override val shouldTrackPageViews: Boolean = false

    /**
     * The cast only holds after onViewCreated has installed the adapter.
     */
    val adapter: OnboardingCarouselAdapter
        get() = (viewPager.adapter as OnboardingCarouselAdapter)

    /**
     * Rebuilt on each read, so each access builds a fresh list with new model objects.
     */
    val pages: List<OnboardingItemModel>
        get() {
            return when (mode) {
                OnboardingMode.ONBOARDING_TAP_AND_ZIP -> getTapAndZipOnboarding()
                OnboardingMode.ONBOARDING_CASHBACK -> getCashbackOnboarding()
            }
        }

    private var _mTrackingPageName by FragmentArgumentDelegate<String>()
    /**
     * When true, each continue tap logs the label of the page being left.
     */
    private var _mTrackButtonClicks by FragmentArgumentDelegate<Boolean>()
    private var mCallback: WeakReference<OnboardingCarouselCallback>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager.adapter = OnboardingCarouselAdapter(childFragmentManager)
        // Keeps the button label matching the page reached by swiping as well as by tapping.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                continueButton.text = pages[position].buttonText
            }
        })
        if (_mTrackingPageName.isNotBlank()) {
            logEvent(eventType = EventType.PAGE_VIEW, page = _mTrackingPageName)
        }
    }

    /**
     * From index 2, prevItem is 1 and the pager scrolls back. On index 0, prevItem is -1, so a
     * locked fragment ignores the press and an unlocked one pops itself.
     */
    override fun onBackPressed() {
        val prevItem = viewPager.currentItem - 1
        when {
            prevItem >= 0 -> viewPager.setCurrentItem(prevItem, true)
            lockBackPress -> return
            else -> parentChildNav.popBackStackSubject.onNext(Unit)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()

        // The button stays hidden until its label is set below.
        continueButton.visibility = View.GONE
        lifecycleSubscribe(continueButton.throttleClicks(100L)) {
            // Read on each tap, so the count always matches the current mode's list.
            val pagesNr = pages.size
            val currentItem = viewPager.currentItem
            val nextPage = currentItem + 1
            if (_mTrackButtonClicks) {
                logEvent(page = _mTrackingPageName,
                    label = pages[currentItem].buttonText)
            }
            // With the three cashback pages, a tap on index 1 moves to index 2. A tap on index 2
            // gives nextPage 3, which equals pagesNr and completes the carousel.
            when (nextPage) {
                pagesNr -> {
                    // Without a callback, leave the carousel by clearing the back stack
                    mCallback?.get()?.onComplete() ?: parentChildNav.popFullBackStackSubject.onNext(Unit)
                }
                else -> {
                    viewPager.setCurrentItem(nextPage, true)
                }
            }
        }
        // Runs on every start, giving the adapter a fresh list, which triggers
        // notifyDataSetChanged.
        adapter.submitData(pages)
        // currentItem is still valid on a restart, because the same mode always yields the same
        // number of pages.
        continueButton.text = pages[viewPager.currentItem].buttonText
        continueButton.visibility = View.VISIBLE
    }
}
