/*
 * Declares the mutable view references the success fragment's delegated UI must provide: title,
 * body, graphic, confetti and done button for success, plus a container and an empty-state widget
 * for the other states.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import co.syvelix.view.common.widgets.EmptyStateViewUI

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton

import org.jetbrains.anko.AnkoComponent

interface SendInvitesSuccessFragmentUi : AnkoComponent<SendInvitesSuccessFragment> {
    var titleTv: TextView
    var bodyTv: TextView
    var container: View
    /**
     * Its title, content, image, action button and container are filled by the fragment for
     * NOT_SENT and ERROR.
     */
    var emptyStateViewUI: EmptyStateViewUI
    var confettiAnimationView: LottieAnimationView
    var doneButton: MaterialButton
    var graphicIconIv: ImageView
}
