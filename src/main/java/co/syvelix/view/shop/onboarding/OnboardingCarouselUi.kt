/*
 * Views the carousel fragment reaches through delegation: the page pager, its indicator and the
 * continue button.
 */
package co.syvelix.view.shop.onboarding

import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.rd.PageIndicatorView
import org.jetbrains.anko.AnkoComponent

interface OnboardingCarouselUi : AnkoComponent<OnboardingCarouselFragment> {
    val viewPager: ViewPager
    val pageIndicator: PageIndicatorView
    val continueButton: MaterialButton
}
