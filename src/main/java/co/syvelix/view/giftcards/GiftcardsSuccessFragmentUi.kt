/*
 * Declares the views and display operations of the giftcard success screen.
 * GiftcardsSuccessFragment implements it by delegating to a separate view-building class and keeps
 * the screen logic itself.
 */
package co.syvelix.view.giftcards

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.giftcards.data.GiftingInfo
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import io.supercharge.shimmerlayout.ShimmerLayout
import org.jetbrains.anko.AnkoComponent

interface GiftcardsSuccessFragmentUi : AnkoComponent<GiftcardsSuccessFragment> {

    var loadingIndicator: View

    val emptyStateViewUI: EmptyStateViewUI

    var giftcardScrollView: NestedScrollView

    var timeoutPrompt: TextView

    var giftcardBackgroundIV: ImageView

    var giftcardBackgroundSL: ShimmerLayout

    var bodyTv: TextView

    var subtitleTv: TextView

    var viewGiftcardButton: MaterialButton

    var viewGiftcardAnimation: LottieAnimationView

    var doneButton: MaterialButton

    /**
     * giftcardName and giftingRecipientInfo may be left out, as the error state does, and then
     * default to null and GiftingInfo.EMPTY.
     */
    fun setupViewState(
        viewState: ViewState,
        giftcardName: String? = null,
        giftingRecipientInfo: GiftingInfo = GiftingInfo.EMPTY,
        giftcardLinkStatus: LinkStatus
    )

    /**
     * Sets the visibility of the view button, the loading indicator and the timeout prompt
     * together in one call.
     */
    fun toggleGiftcardButton(giftcardButtonVisibility: Boolean, loadingIndicatorVisibility: Boolean, timeoutPromptVisibility: Boolean)
}
