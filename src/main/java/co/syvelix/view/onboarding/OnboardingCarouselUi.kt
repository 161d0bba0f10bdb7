/*
 * Declares the views that an Anko layout for OnboardingCarouselFragment must expose once built, so
 * the fragment can reach them without knowing how they are laid out.
 */
package co.syvelix.view.onboarding

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.rd.PageIndicatorView

import org.jetbrains.anko.AnkoComponent

@Deprecated("The onboarding flow need re-design")
interface OnboardingCarouselUi : AnkoComponent<OnboardingCarouselFragment> {
    val ocContainer: ConstraintLayout
    val ocPageIndicator: PageIndicatorView
    val ocToolbar: Toolbar
    val ocViewPager: ViewPager
}
