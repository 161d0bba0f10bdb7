package co.syvelix.view.common

import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoComponent

/**
 * Defines the U.I layer for the lottie loading indicator
 */
interface LottieLoadingIndicatorUI<C : Fragment> : AnkoComponent<C> {
    /**
     * Plain Int, so nothing limits it to LOADING_LENGTH_SHORT or LOADING_LENGTH_LONG.
     */
    var loadingType: Int
}
