/*
 * Builds the payment-failure dialog content as a vertical stack in a ConstraintLayout. The stack
 * is a 48dp warning icon at top-start, a left-aligned error description, a line asking for another
 * payment method, and an acknowledgement text at the bottom. The description and acknowledgement
 * views are kept in the two lateinit properties so the owning fragment can read them, which works
 * only after createView has run.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import co.syvelix.R
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3Bold
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource

class PaymentFailureUIImpl : PaymentFailureUI<PaymentFailureDialogFragment> {
    /**
     * Assigned inside createView; reading either property before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var errorDescriptionTv: TextView
    override lateinit var okayTv: TextView
    override fun createView(ui: AnkoContext<PaymentFailureDialogFragment>) = with(ui) {
        constraintLayout {
            id = R.id.paymentFailureContent
            // Height wraps the content, so the total is the margins and icon plus the three text
            // heights: 32 + 48 + 18 + 16 + 32 + 44 = 190dp, plus the text.
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

            val failedImage = imageView {
                id = R.id.paymentFailedImageView
                setImageResource(R.drawable.ic_account_info_bad_orange)
            }.lparams(dip(48), dip(48)) {
                topMargin = dip(32)
                marginStart = dip(25)
            }
            ankoView({ Title3Bold.textViewFactory(it) }, theme = 0) {
                id = R.id.errorDescriptionTextView
                textColorResource = R.color.zipNavy
                gravity = Gravity.START
                setText(R.string.failure_error_description)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(18)
                marginStart = dip(24)
                marginEnd = dip(24)
            }.apply { errorDescriptionTv = this }
            val chooseAnotherPaymentTv = ankoView({ HeadlineRegular.textViewFactory(it) }, theme = 0) {
                id = R.id.chooseAnotherPaymentTextView
                textColorResource = R.color.zipText1
                setText(R.string.failure_error_choose_another_payment)
            }.lparams(matchParent, wrapContent) {
                marginStart = dip(24)
                marginEnd = dip(24)
                topMargin = dip(16)
            }
            ankoView({ Headline.textViewFactory(it) }, theme = 0) {
                id = R.id.okayTextView
                textColorResource = R.color.zipActiveBlue
                setText(R.string.failure_okay_got_it)
            }.lparams(wrapContent, wrapContent) {
                topMargin = dip(32)
                bottomMargin = dip(44)
            }.apply { okayTv = this }

            constraints {
                failedImage.connect(
                    STARTS of parentId,
                    TOPS of parentId
                )
                errorDescriptionTv.connect(
                    STARTS of parentId,
                    ENDS of parentId,
                    TOP to BOTTOM of failedImage
                )
                chooseAnotherPaymentTv.connect(
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of errorDescriptionTv
                )
                // Constrained at both top and bottom, this view closes the vertical chain that
                // lets the wrap-content parent size itself.
                okayTv.connect(
                    HORIZONTAL of parentId,
                    TOP to BOTTOM of chooseAnotherPaymentTv,
                    BOTTOMS of parentId
                )
            }
        }
    }
}
