/*
 * Declares the views and values that a web screen with a search bar, a bottom sheet and history
 * buttons must expose, on top of the base web view UI. Implementers supply the layouts and
 * widgets, a refresh click stream, a mutable icon id and a UIHelper that maps loading status to
 * icons. createBottomView builds the bottom sheet inside an Anko coordinator layout.
 */
package co.syvelix.view.webview.custom

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.view.webview.ZipWebFragment
import co.syvelix.view.webview.ZipWebViewUI
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Observable
import org.jetbrains.anko.design._CoordinatorLayout

interface NavigationBarWebViewUI<T : ZipWebFragment> : ZipWebViewUI<T> {

    val webViewContainerCoordLayout: CoordinatorLayout
    val webViewInnerContainerCL: ConstraintLayout
    val dividerView: View
    val searchPageFL: FrameLayout
    val searchBarTIL: TextInputLayout
    val navigationBackButton: Button
    val hintTV: TextView
    val bottomBarContainer: FrameLayout
    val warningTV: TextView
    val bottomActionBtn: MaterialButton
    val searchET: TextInputEditText
    val cancelButton: Button
    val searchBarCL: ConstraintLayout
    val helpBtn: Button
    val refreshClicks: Observable<Unit>
    /**
     * Mutable so that ZipNavigationBarWebFragment can store a status icon here while the search
     * page is visible, instead of drawing it in the bar.
     */
    var iconId: Int
    val uiHelper: UIHelper
    val bottomNavBarHeight: Int
    val historyBackBtn: Button
    val historyForwardBtn: Button

    /**
     * Creates the UI for the bottom sheet.
     */
    fun _CoordinatorLayout.createBottomView()
}
