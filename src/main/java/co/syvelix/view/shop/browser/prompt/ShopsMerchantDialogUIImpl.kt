/*
 * Builds the merchant-experience dialog's content in code as one constraint layout, in which a
 * title, body text, a fixed-ratio image and a done button are stacked top to bottom. Each view is
 * created first and positioned afterwards in a single constraint set, so the set can refer to all
 * of them. doneButton is the only view kept as a property, so the hosting fragment can react to it
 * once createView has run.
 */
package co.syvelix.view.shop.browser.prompt

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import co.syvelix.R
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.button.MaterialButton

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin
import org.jetbrains.anko.wrapContent

class ShopsMerchantDialogUIImpl : ShopsMerchantDialogUI<ShopsMerchantDialogFragment> {
    /**
     * Assigned only inside createView, so reading it before the view is built throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var doneButton: MaterialButton

    override fun createView(ui: AnkoContext<ShopsMerchantDialogFragment>): View {
        return with(ui) {

            constraintLayout {

                id = R.id.shopsMerchantInfoDialogContainer
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container takes the dialog's
                // full width and is as tall as its stacked children.
                layoutParams = FrameLayout.LayoutParams(-1, -2)

                val errorDialogTitle = ankoView(Title3Bold::textViewFactory, 0) {
                    id = R.id.shopsErrorDialogTitle
                    gravity = Gravity.START
                    setText(R.string.shops_merchant_experience_dialog_title)
                }.lparams(matchConstraint, wrapContent)

                val bodyText = ankoView(Body1::textViewFactory, 0) {
                    id = R.id.shopsErrorBodyText
                    gravity = Gravity.START
                    setText(R.string.shops_merchant_experience_dialog_body)
                }.lparams(matchConstraint, wrapContent)

                val selectZipImage = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.shopsSelectZipAtCheckoutImage
                    setImageResource(R.drawable.img_shops_select_zip)
                }.lparams(matchConstraint, matchConstraint) {
                    // The "H," prefix makes height follow width, which comes from the 6dp side
                    // constraints; a width of 539px gives a height of 236px.
                    dimensionRatio = "H,539:236"
                }

                doneButton = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Filled) {
                    id = R.id.shopsErrorDoneButton
                    setText(R.string.failure_okay_got_it)
                }.lparams(matchConstraint, dip(50)) {
                    margin = dip(16)
                }

                applyConstraintSet {
                    // Title, body and button share a 24dp side inset; the image is left out so it
                    // can get the wider 6dp inset set below.
                    arrayOf(errorDialogTitle, bodyText, doneButton).forEach {
                        it.connect(HORIZONTAL of parentId with dip(24))
                    }

                    errorDialogTitle.connect(TOPS of parentId with dip(40))
                    bodyText.connect(TOP to BOTTOM of errorDialogTitle with dip(16))
                    selectZipImage.connect(
                        TOP to BOTTOM of bodyText with dip(24),
                        HORIZONTAL of parentId with dip(6)
                    )
                    // Tying the button both below the image and to the parent bottom closes the
                    // vertical chain, so the wrap-content height is 40dp + title + 16dp + body +
                    // 24dp + image + 32dp + 50dp + 40dp.
                    doneButton.connect(
                        TOP to BOTTOM of selectZipImage with dip(32),
                        BOTTOMS of parentId with dip(40)
                    )
                }
            }
        }
    }
}
