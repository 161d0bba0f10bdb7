/*
 * Exposes the views of the referral home screen, which is built with Anko for
 * ReferralHomeFragment, so the fragment can fill them directly. They cover the earnings texts, the
 * invite button with its progress bar, and the invited-friends row of letter icons. setupViewState
 * takes a ViewState; which of the content, empty-state and loading views it shows is left to the
 * implementation.
 */
package co.syvelix.view.referfriend.v2.views.home

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import org.jetbrains.anko.AnkoComponent

interface ReferralHomeUi : AnkoComponent<ReferralHomeFragment> {

    val toolbar: MaterialToolbar
    val contentView: View
    val amountEarntTv: TextView
    val amountEarntEmojiTv: TextView
    val sendInvitesBtn: MaterialButton
    val invitesProgressBar: ProgressBar
    val invitedFriendsButtonContainer: ConstraintLayout
    val invitedFriendsIconGroupRv: RecyclerView
    val emptyStateViewUI: EmptyStateViewUI
    val bodyTv: TextView
    val titleTv: TextView
    val termsAndConditionsTv: TextView
    val loadingIndicator: LottieAnimationView


    fun setupViewState(viewState: ViewState)
}
