package co.syvelix.view.webview.custom

import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.view.webview.AbstractWebFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout

interface UIHelper {
    /**
     * The returned id is stored in iconId while the search page is showing.
     */
    fun mapLoadingStatusToResourceId(status: AbstractWebFragment.LoadingStatus): Int
    /**
     * Sets up the icon at the end of the search bar.
     */
    fun TextInputLayout.setupSearchBarEndIcon(hasFocus: Boolean = false)

    /**
     * Sets up the icon at the start of the search bar.
     */
    fun TextInputLayout.setupSearchBarStartIcon(hasFocus: Boolean = false)

    /**
     * Sets up the UI for the search page.
     */
    fun setupSearchPageUI(shouldShow: Boolean, hasError: Boolean = false)

    fun TextInputLayout.updateSecureStartIcon(status: AbstractWebFragment.LoadingStatus)

    /**
     * Sets the bottom sheet state when this view sits in a [CoordinatorLayout].
     */
    fun FrameLayout.setState(state: Int) {
        // BottomSheetBehavior.from throws for a view whose parent is not a CoordinatorLayout, so
        // in that case the state is left unchanged.
        if (parent is CoordinatorLayout) {
            val behavior = BottomSheetBehavior.from(this)

            behavior.state = state
        }
    }
}
