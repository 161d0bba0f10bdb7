/*
 * Builds the view tree for a send-invites dialog shown on a shops outage. Inside a constraint
 * layout it stacks an emoji, a title, body text and a filled confirm button, plus a loading
 * animation and a failure image that both start hidden. Views are first added with their layout
 * params. A constraint set cloned from the layout then positions them, and it is written back at
 * the end. createView must run before any view property is read, because it is the only place they
 * are assigned.
 */
package co.syvelix.view.referfriend.v2.views.sendinvites

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView

class ShopsOutageErrorDialogFragmentUIImpl : SendInvitesDialogFragmentUi<SendInvitesDialogFragment> {
    /**
     * Each lateinit view is assigned only in createView, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var titleTextTv: TextView

    override lateinit var bodyTextTv: TextView

    override lateinit var emojiHolderTv: TextView

    override lateinit var confirmBtn: MaterialButton

    override lateinit var loadingSuccessIv: LottieAnimationView

    override lateinit var referralFailedIv: ImageView

    /**
     * with(ui) makes ankoView add the root layout to the AnkoContext, and that root is what the
     * function returns.
     */
    override fun createView(ui: AnkoContext<SendInvitesDialogFragment>): View = with(ui) {
        // theme = 0 means no theme overlay wraps the context for this layout.
        ankoView({ _ConstraintLayout(it) }, theme = 0) {
            id = R.id.shopsErrorDialogContainer
            // Height wraps content, so the dialog grows with the stacked views and the bottom
            // margin of the confirm button.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // matchConstraint is a width of 0dp, so the width comes from the horizontal
            // constraints below: the parent width minus 24dp on each side.
            emojiHolderTv = textView {
                gravity = Gravity.START
                id = R.id.shopsErrorDialogEmojiHolder
                textSize = 40f
                text = "\uD83D\uDCB0"
            }.lparams(width = matchConstraint)
            titleTextTv = ankoView({ Title3Bold.textViewFactory(it) }, theme = 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorDialogTitle
            }.lparams(width = matchConstraint)
            bodyTextTv = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                gravity = Gravity.START
                id = R.id.shopsErrorBodyText
            }.lparams(width = matchConstraint)
            // The style overlay is applied to the button's context, which gives it the filled
            // button look.
            confirmBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled) {
                id = R.id.confirmPurchaseButton
                elevation = 0f
                setText(R.string.referral_send_invites_dialog_button_label)
            }.lparams(width = matchConstraint, height = wrapContent)
            // GONE keeps the animation out of the layout until it is made visible, and loop(false)
            // plays it once.
            loadingSuccessIv = customView<LottieAnimationView> {
                visibility = View.GONE
                id = R.id.loadingSuccessIv
                setAnimation("loadingandtick.json")
                loop(false)
            }.lparams(width = dip(50), height = dip(50))
            // Like the animation, the failure image starts GONE, and its 48dp bottom margin only
            // counts once it is shown.
            referralFailedIv = imageView {
                id = R.id.referralFailedIv
                visibility = View.GONE
                imageResource = R.drawable.ic_failed
            }.lparams(
                width = wrapContent,
                height = wrapContent
            ) {
                bottomMargin = dip(48)
            }
            // Cloning copies the children added above into the set, so the connects below add
            // constraints on top of them.
            val set = _ConstraintSet()
            set.clone(this)
            with(set) {
                emojiHolderTv.connect(
                    TOPS of parentId margin dip(24),
                    HORIZONTAL of parentId margin dip(24)
                )
                titleTextTv.connect(
                    TOP to BOTTOM of emojiHolderTv margin dip(16),
                    HORIZONTAL of parentId margin dip(24)
                )
                bodyTextTv.connect(
                    TOP to BOTTOM of titleTextTv margin dip(16),
                    HORIZONTAL of parentId margin dip(24)
                )
                // Pinning the button both below the body and to the parent bottom sets the
                // layout's wrapped height.
                confirmBtn.connect(
                    HORIZONTAL of parentId margin dip(24),
                    BOTTOMS of parentId margin dip(24),
                    TOP to BOTTOM of bodyTextTv margin dip(24)
                )
                val failedIv = referralFailedIv.connect(
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of bodyTextTv margin dip(16)
                )
                // Keep the failure image within half of the screen height
                constrainMaxHeight(failedIv.id, resources.displayMetrics.heightPixels/2)
                // With a fixed 50dp width and no side margins, the animation is centred
                // horizontally, in the same band below the body as the button.
                loadingSuccessIv.connect(
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of bodyTextTv margin dip(24),
                    BOTTOMS of parentId margin dip(24)
                )
            }
            // The connections only take effect once applyTo writes them back, so this call must
            // come after every connect.
            set.applyTo(this)
        }
    }

}
