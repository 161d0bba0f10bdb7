/*
 * Builds the expired-payment-method content view in code with Anko: a constraint layout holding an
 * error icon, a close label, a title, a description text and a full-width filled button.
 * createView is the only place that assigns the lateinit view properties, so it must run before
 * any of them is read. Every child is created and sized first, then positioned in one constraint
 * set. The icon and the close label sit at the top corners, and the title, description and button
 * stack below the icon.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import co.syvelix.R
import co.syvelix.view.common.theme.Body1Bold
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

class PaymentMethodExpiredUIImpl: PaymentMethodExpiredUI<PaymentMethodExpiredDialogFragment>{
    /**
     * Reading this or the other lateinit views before createView has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var closeText: TextView

    override lateinit var errorIv: ImageView

    override lateinit var paymentExpiryButton: MaterialButton

    override lateinit var paymentExpiryDescText: TextView

    override lateinit var paymentExpiryTitle: TextView

    override fun createView(ui: AnkoContext<PaymentMethodExpiredDialogFragment>): View {
        return with(ui) {
            constraintLayout {
                id = R.id.paymentFailureContent
                // FrameLayout params with matchParent width and wrapContent height, so the
                // layout's height follows its stacked children.
                layoutParams = FrameLayout.LayoutParams(
                    matchParent,
                    wrapContent
                )
                errorIv = imageView {
                    id = R.id.paymentFailedImageView
                    setImageResource(R.drawable.ic_account_info_bad_orange)
                }.lparams(width = dip(48), height = dip(48)) {
                    marginStart = dip(25)
                    topMargin = dip(24)
                }

                // A theme of 0 wraps no extra theme around the context, so the look comes from the
                // Body1Bold factory alone.
                closeText = ankoView(Body1Bold::textViewFactory, theme = 0) {
                    id = R.id.cancelButton
                    textColorResource = R.color.zipActiveBlue
                    setText(R.string.close)
                }.lparams(
                    width = wrapContent,
                    height = wrapContent
                ) {
                    marginEnd = dip(24)
                    topMargin = dip(32)
                }

                // matchConstraint gives a width of zero, so the start and end constraints set the
                // title's width: the parent width minus the 24dp margin on each side.
                paymentExpiryTitle = ankoView(Title3Bold::textViewFactory, theme = 0) {
                    id = R.id.errorDescriptionTextView
                    gravity = Gravity.START
                    textColorResource = R.color.zipNavy
                    setText(R.string.payment_expire_title)
                }.lparams(
                    width = matchConstraint,
                    height = wrapContent
                ) {
                    topMargin = dip(18)
                    marginStart = dip(24)
                    marginEnd = dip(24)
                }

                // No text is set here, so this view stays empty until text is assigned to it
                // through the paymentExpiryDescText property.
                paymentExpiryDescText = ankoView(HeadlineRegular::textViewFactory, theme = 0) {
                    id = R.id.paymentExpiryDescTextView
                    textColorResource = R.color.zipText1
                }.lparams(
                    width = matchParent,
                    height = wrapContent
                ) {
                    marginStart = dip(24)
                    marginEnd = dip(24)
                    topMargin = dip(16)
                }

                // The style resource passed as theme wraps the button's context, so its attributes
                // apply on top of the colours set below.
                paymentExpiryButton = ankoView(
                    AnkoMaterialComponents.MATERIAL_BUTTON,
                    theme = R.style.WidgetOverlay_Zip_Button_Filled_Primary
                ) {
                    id = R.id.paymentExpiryButton
                    textResource = R.string.payment_expire_button
                    textColorResource = R.color.white
                    backgroundColorResource = R.color.zipActiveBlue

                }.lparams(
                    width = matchParent,
                    height = wrapContent
                ) {
                    marginStart = dip(24)
                    marginEnd = dip(24)
                    topMargin = dip(32)
                    // Because the button is also tied to the parent's bottom, this 44dp margin is
                    // the gap between the button and the bottom edge of the wrapped layout.
                    bottomMargin = dip(44)
                }

                // Constraints between the children are applied once all of them are added
                applyConstraintSet {
                    errorIv.connect(
                        STARTS of parentId,
                        TOPS of parentId
                    )
                    closeText.connect(
                        ENDS of parentId,
                        TOPS of parentId
                    )
                    paymentExpiryTitle.connect(
                        STARTS of parentId,
                        ENDS of parentId,
                        TOP to BOTTOM of errorIv
                    )
                    // HORIZONTAL ties both the start and the end to the parent, which centres the
                    // view when its width is smaller than the parent.
                    paymentExpiryDescText.connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of paymentExpiryTitle
                    )
                    // This is the only bottom constraint in the set, so it closes the vertical
                    // stack that starts at the icon and gives the wrapContent layout its height.
                    paymentExpiryButton.connect(
                        HORIZONTAL of parentId,
                        TOP to BOTTOM of paymentExpiryDescText,
                        BOTTOMS of parentId
                    )
                }
            }
        }
    }
}
