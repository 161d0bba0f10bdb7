/*
 * Declares the views a send-invites dialog UI must expose, as an Anko component building views for
 * SendInvitesDialogFragment: an emoji label, a failure image, a Lottie animation, title, body and
 * a confirm button.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface SendInvitesDialogFragmentUi<T : DialogFragment> : AnkoComponent<SendInvitesDialogFragment> {
    val emojiHolderTv: TextView
    val referralFailedIv: ImageView
    /**
     * Unlike the other views this one is a var, so an implementation may replace the animation
     * view after creation.
     */
    var loadingSuccessIv: LottieAnimationView
    val titleTextTv: TextView
    val bodyTextTv: TextView
    val confirmBtn: MaterialButton
}
