/*
 * Lists the views and the view-state hook that the repayments screen exposes, as an Anko component
 * that must also build its layout through createView. The fragment meets this contract by
 * forwarding each member to a separate UI object that creates and holds the views.
 */
package co.syvelix.view.tapandzip.repayments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface TapAndZipRepaymentsFragmentUi : AnkoComponent<TapAndZipRepaymentsFragment> {
    val toolbar: MaterialToolbar
    val emptyStateViewUI: EmptyStateViewUI
    val backgroundIv: ImageView
    val titleTv: TextView
    val bodyTv: TextView
    val continueBtn: MaterialButton
    val loadingIndicator: LottieAnimationView
    val loadingMaskView: View
    val container: ConstraintLayout
    fun setupViewState(viewState: ViewState)
}
