/*
 * Declares the views the welcome carousel layout exposes to WelcomeCarouselFragment: root layout,
 * pager, page indicator, skip button and finish button.
 */
package co.syvelix.view.welcome

import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import org.jetbrains.anko.AnkoComponent

interface WelcomeCarouselUi : AnkoComponent<WelcomeCarouselFragment> {

    val rootLayout: ConstraintLayout
    val viewPager: ViewPager
    val finishBtn: Button
    val skipBtn: Button
    val pageIndicator: PageIndicatorView
}
