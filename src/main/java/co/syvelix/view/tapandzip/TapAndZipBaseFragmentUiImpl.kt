/*
 * Holds the view fields and builds the layout for TapAndZipBaseFragment, which delegates its UI
 * interface to an instance of this class. createView returns the shared base layout from
 * createBaseUi, and createContent contributes nothing.
 */
package co.syvelix.view.tapandzip

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.widgets.EmptyStateViewUI
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import org.jetbrains.anko.AnkoContext

internal class TapAndZipBaseFragmentUiImpl :
    TapAndZipBaseFragmentUi,
    ZipLogger
{
    // Each lateinit view throws if it is read before it is assigned, so the layout must be created
    // before any state handler touches these fields.
    override lateinit var container: ConstraintLayout
    override lateinit var emptyStateViewUI: EmptyStateViewUI
    override lateinit var innerContainer: ConstraintLayout
    override lateinit var loadingIndicator: LottieAnimationView
    override lateinit var needHelpTextButton: MaterialButton
    override lateinit var scrollView: NestedScrollView
    override lateinit var statusBarInset: View
    override lateinit var tapAndZipTitleTv: TextView

    override fun createView(ui: AnkoContext<TapAndZipBaseFragment>): View =
        createBaseUi(ui)
    // Adds no views of its own inside the constraint layout.
    override fun _ConstraintLayout.createContent() {}
}
