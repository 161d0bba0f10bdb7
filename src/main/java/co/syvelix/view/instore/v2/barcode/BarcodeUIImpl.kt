/*
 * Builds the full-screen barcode screen with Anko. A white root ConstraintLayout holds a themed
 * close button at the top start and, below it, a nested ConstraintLayout with the barcode image
 * and text. createView assigns each lateinit property as it creates that view, so reading any of
 * them before createView runs fails. Each constraint set is applied only after its children exist,
 * because connect works on their ids.
 */
package co.syvelix.view.instore.v2.barcode

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.setImportantForAccessibilityWrapper
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Title4
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import cz.alrenex.ankoconstraintlayout.constraintLayout

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textAppearance
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals

class BarcodeUIImpl : BarcodeUI {
    override lateinit var rootLayout: ConstraintLayout
    override lateinit var closeTextButton: TextView
    override lateinit var barcodeHorizontalLayout: ConstraintLayout
    override lateinit var rotatedBarcodeText: TextView
    override lateinit var rotatedBarcodeImage: ImageView
    /**
     * The result is the root constraint layout, which is also stored in rootLayout.
     */
    override fun createView(ui: AnkoContext<FullScreenBarcodeFragment>) = with(ui) {
        constraintLayout {
            id = R.id.fullScreenBarcodeContainer
            backgroundResource = R.color.white
            rootLayout = this
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            // The first value is the button text when it is a string resource;
            // the remaining non-zero values are themes applied in order.
            val closeButtonArgs = intArrayOf(R.string.close, R.style.WidgetOverlay_Zip_Button_Text)
            // The first id counts as the button text only if its resource type name is "string".
            val closeTextRes = closeButtonArgs.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
            // With the args shown, the text is R.string.close and the themes are the single style.
            // If the first id were a style, every arg would be treated as a theme.
            val closeButtonThemes = if (closeTextRes != null) {
                closeButtonArgs.sliceArray(1..closeButtonArgs.lastIndex)
            } else {
                closeButtonArgs
            }
            // Zero ids are dropped. Each remaining theme wraps the previous context, starting from
            // the layout's own context, so later themes layer over earlier ones.
            val closeButtonContext = closeButtonThemes.filter { it != 0 }
                .fold(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }

            // The button is built from the themed context rather than through the DSL, so it has
            // to be added to this layout by hand before lparams applies.
            closeTextButton = AnkoMaterialComponents.MATERIAL_BUTTON(closeButtonContext).apply {
                // When there is no string resource, the button text is left unset.
                closeTextRes?.let { text = context.getString(it) }
                id = R.id.closeTextButton
                textAppearance = R.style.TextAppearance_Zip_Title5
                textColorResource = R.color.zipActiveBlue
                AnkoInternals.addView(this@constraintLayout, this)
            }.lparams {
                marginStart = dip(16)
                // The top margin is 24dp plus globalTopWindowInset, read at the moment the view is
                // built.
                topMargin = dip(24) + globalTopWindowInset
            }
            barcodeHorizontalLayout = constraintLayout {
                id = R.id.barcodeLinearLayout

                rotatedBarcodeImage = imageView {
                    id = R.id.rotatedBarcodeImageView
                    // FIT_XY stretches the bitmap to fill the view's bounds and ignores its aspect
                    // ratio.
                    scaleType = ImageView.ScaleType.FIT_XY
                }.lparams(matchConstraint, matchConstraint) {
                    topMargin = dip(16)
                    bottomMargin = dip(16)
                }

                rotatedBarcodeText = ankoView(Title4::textViewFactory, 0) {
                    id = R.id.rotatedBarcodeText
                    textColorResource = R.color.black
                    setImportantForAccessibilityWrapper(false)
                }.lparams(wrapContent)

                applyConstraintSet {
                    connect(
                        rotatedBarcodeImage,
                        HORIZONTAL of parentId,
                        VERTICAL of parentId
                    )
                    // The image is first centred both ways. A bias of 0.65 then puts 65% of the
                    // free horizontal space before it, which shifts it toward the end.
                    setHorizontalBias(rotatedBarcodeImage.id, 0.65f)
                    constrainPercentWidth(rotatedBarcodeImage.id, 0.3f)
                    constrainPercentHeight(rotatedBarcodeImage.id, 0.7f)
                    // The text sits at the parent's start and is centred vertically on the image.
                    connect(
                        rotatedBarcodeText,
                        STARTS of parentId,
                        VERTICAL of rotatedBarcodeImage
                    )
                }
            }.lparams(matchConstraint, matchConstraint) {
                marginStart = dip(16)
                marginEnd = dip(16)
            }

            applyConstraintSet {
                connect(
                    closeTextButton,
                    TOPS of parentId,
                    STARTS of parentId
                )
                // The container spans the parent horizontally and fills the height between the
                // close button's bottom and the parent's bottom.
                connect(
                    barcodeHorizontalLayout,
                    HORIZONTAL of parentId,
                    (TOP to BOTTOM of closeTextButton),
                    BOTTOMS of parentId
                )
            }
        }
    }
}
