/*
 * Builds a payment selector dialog layout in code: a heading and two tappable option rows
 * (in-store barcode and tap-and-zip), then shows or hides the tap-and-zip mask and enable button
 * from view data. createView must run before setupViewState, because it assigns the lateinit views
 * that setupViewState reads. Each option row is its own ConstraintLayout. After its children are
 * added, a _ConstraintSet is cloned from that row, given its constraints and applied back. The
 * outer layout then does the same to stack the heading and both rows.
 */
package co.syvelix.view.instore.v2

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class PaymentSelectorUIImpl : PaymentSelectorUI {

    /**
     * Assigned only inside createView; reading any of these four before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var tapAndZipMaskView: ImageView
    override lateinit var instoreBarcodeOptionCL: ConstraintLayout
    override lateinit var tapAndZipOptionCL: ConstraintLayout
    override lateinit var tapAndZipEnableBtn: MaterialButton

    /**
     * Only the CONTENT state changes anything; every other state leaves the current visibilities
     * as they are. Until CONTENT arrives, the mask stays INVISIBLE and the button stays GONE, as
     * createView set them.
     */
    override fun setupViewState(viewData: PaymentSelectorViewData) {
        with(viewData) {
            // Example: hasCardActivated = true and hasCardProvisioned = false gives !(true &&
            // false) = true, so both views become VISIBLE. With both flags true, takeIf yields
            // null and the elvis falls back to GONE.
            when (viewState) {
                ViewState.CONTENT -> {
                    // The mask and the enable button stay visible until the card is both activated and provisioned
                    arrayOf(tapAndZipMaskView, tapAndZipEnableBtn)
                        .forEach { it.visibility = (View.VISIBLE.takeIf { !(hasCardActivated && hasCardProvisioned) }) ?: View.GONE }
                }
                else -> Unit
            }
        }
    }

    override fun createView(ui: AnkoContext<PaymentSelectorDialogFragment>) = with(ui) {
        constraintLayout {
            id = R.id.paymentSelectorContainer

            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)

            // In Anko, theme = 0 means the child is built with the parent's context and is not
            // wrapped in a new theme.
            val headingTV = ankoView({ Title3Bold.textViewFactory(it) }, theme = 0) {
                id = R.id.paymentSelectorHeadingTV
                setText(R.string.instore_payment_selector_heading)
            }.lparams {
                topMargin = dip(30)
                leftMargin = dip(24)
                bottomMargin = dip(16)

                // A bias of 0 pins the heading to the left edge of its horizontal constraints, so
                // leftMargin sets where it sits.
                horizontalBias = 0f
            }

            instoreBarcodeOptionCL = constraintLayout {
                id = R.id.instoreBarcodeOptionCL

                backgroundResource = R.drawable.payment_selector_option_background

                // Makes the whole row a single click target.
                isClickable = true

                val barcodeLogo = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.paymentSelectorBarcodeLogo
                    setImageResource(R.drawable.ic_payment_selector_barcode)
                }.lparams {
                    leftMargin = dip(8)
                }

                val barcodeOptionTitleTV = ankoView({ Body1Medium.textViewFactory(it) }, theme = 0) {
                    id = R.id.barcodeOptionTitleTV
                    setText(R.string.instore_payment_selector_instore_option_title)
                }.lparams {
                    leftMargin = dip(16)
                    horizontalBias = 0f
                }

                val barcodeOptionCopyTV = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                    id = R.id.barcodeOptionCopyTV

                    setTextColor(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.zipLightGrey
                        )
                    )
                    setText(R.string.instore_payment_selector_instore_option_copy)
                }.lparams {
                    leftMargin = dip(16)
                    horizontalBias = 0f
                }

                // The set is cloned after the children exist so it starts from their lparams
                // (margins, biases, sizes). applyTo then writes the merged constraints back onto
                // this row.
                _ConstraintSet().apply {
                    clone(this@constraintLayout)

                    barcodeLogo.connect(
                        SideSideViewId(STARTS, parentId),
                        SideSideViewId(VERTICAL, parentId)
                    )

                    val barcodeTexts = arrayOf<View>(barcodeOptionTitleTV, barcodeOptionCopyTV)

                    // The packed chain keeps title and copy stacked together and centered
                    // vertically between the row's top and bottom.
                    chain(
                        barcodeTexts.map { it.id }.toIntArray(),
                        SideViewId(TOP, parentId),
                        SideViewId(BOTTOM, parentId),
                        CHAIN_PACKED,
                        null
                    )

                    // Each text runs from the logo's end to the parent's end; with horizontalBias
                    // 0 it sits left-aligned next to the logo.
                    barcodeTexts.forEach {
                        it.connect(
                            SideSideView(SideSide(START, END), barcodeLogo),
                            SideSideViewId(ENDS, parentId)
                        )
                    }

                    applyTo(this@constraintLayout)
                }
            }.lparams(matchConstraint, dimen(R.dimen.paymentSelectorOptionHeight)) {
                topMargin = dip(16)
                marginStart  = dip(24)
                marginEnd = dip(24)
            }

            tapAndZipOptionCL = constraintLayout {
                id = R.id.tapAndZipOptionCL

                backgroundResource = R.drawable.payment_selector_option_background

                isClickable = true

                val paymentSelectorTZLogo = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.paymentSelectorTZLogo
                    setImageResource(R.drawable.ic_circle_google_pay)
                }.lparams {
                    leftMargin = dip(8)
                }

                val tzOptionTitleTV = ankoView({ Body1Medium.textViewFactory(it) }, theme = 0) {
                    id = R.id.tzOptionTitleTV
                    setText(R.string.instore_payment_selector_tz_option_title)
                }.lparams {
                    leftMargin = dip(16)
                    horizontalBias = 0f
                }

                val paymentSelectorTzOptionCopyTV = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                    id = R.id.paymentSelectorTzOptionCopyTV

                    setTextColor(
                        AppCompatResources.getColorStateList(
                            context,
                            R.color.zipLightGrey
                        )
                    )
                    setText(R.string.instore_payment_selector_tz_option_copy)
                }.lparams {
                    leftMargin = dip(16)
                    horizontalBias = 0f
                }

                // This view is added after the texts, so it draws above them. Once the outer set
                // stretches it to every parent edge, it covers the whole row, and being clickable
                // it takes taps that land on it while shown.
                tapAndZipMaskView = ankoView(AnkoAppCompatViews.IMAGE_VIEW, theme = 0) {
                    id = R.id.paymentSelectorTzOptionMaskView
                    visibility = View.INVISIBLE
                    isClickable = true
                    setImageResource(R.drawable.bg_payment_selector_option_mask)
                }.lparams(matchConstraint, matchConstraint)

                // Order matters: the string resource comes first, then the theme overlays in the
                // order they are to be stacked.
                val buttonResources = intArrayOf(
                    R.string.instore_payment_selector_tz_option_enable_btn_text,
                    R.style.WidgetOverlay_Zip_Button_Text_Small,
                    R.style.WidgetOverlay_Zip_Button_Text_Small_Action
                )

                // A leading string resource is the button text, the remaining non-zero entries are theme overlays
                val buttonTextRes = buttonResources.firstOrNull()
                    ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                // Example: the first entry is a string, so buttonTextRes holds it and buttonThemes
                // keeps indices 1..2, the two overlays. getResourceTypeName throws
                // Resources.NotFoundException if the first entry is not a valid resource id.
                val buttonThemes = if (buttonTextRes != null) {
                    buttonResources.sliceArray(1..buttonResources.lastIndex)
                } else {
                    buttonResources
                }
                // Zero entries are skipped. Each remaining overlay wraps the previous context,
                // starting from this row's context, so later overlays take effect over earlier
                // ones.
                val buttonContext = buttonThemes
                    .filter { it != 0 }
                    .fold(AnkoInternals.getContext(this)) { themedContext, theme -> ContextThemeWrapper(themedContext, theme) }

                // The button is built directly with the themed context, instead of through
                // ankoView, so that the stacked overlays reach it.
                val enableBtn = AnkoMaterialComponents.MATERIAL_BUTTON(buttonContext).apply {
                    buttonTextRes?.let {
                        text = context.getString(it)
                    }

                    id = R.id.paymentSelectorTzOptionEnableBtn

                    textColorResource = R.color.zipActiveBlue

                    visibility = View.GONE
                }
                // The button is attached here, before the constraint set below clones this row; a
                // view not yet in the layout would get no entry in the set.
                AnkoInternals.addView(this, enableBtn)

                // Fixed 71×32dp size. The returned view is the same button, now stored in the
                // interface field.
                tapAndZipEnableBtn = enableBtn.lparams(width = dip(71), height = dip(32)) {
                    marginEnd = dip(8)
                }

                _ConstraintSet().apply {
                    clone(this@constraintLayout)

                    paymentSelectorTZLogo.connect(
                        SideSideViewId(STARTS, parentId),
                        SideSideViewId(VERTICAL, parentId)
                    )

                    val tzTexts = arrayOf<View>(tzOptionTitleTV, paymentSelectorTzOptionCopyTV)

                    chain(
                        tzTexts.map { it.id }.toIntArray(),
                        SideViewId(TOP, parentId),
                        SideViewId(BOTTOM, parentId),
                        CHAIN_PACKED,
                        null
                    )

                    // Each text's end is tied to the enable button's start. While the button is
                    // GONE, ConstraintLayout collapses it to a point at the row's end, so the
                    // texts can use that space.
                    tzTexts.forEach {
                        it.connect(
                            SideSideView(SideSide(START, END), paymentSelectorTZLogo),
                            SideSideView(SideSide(END, START), tapAndZipEnableBtn)
                        )
                    }

                    // ALL ties the mask to every edge of the row; with matchConstraint on both
                    // axes it fills the row.
                    tapAndZipMaskView.connect(
                        SideSideViewId(ALL, parentId)
                    )

                    // The button is centered vertically and pinned to the row's end, 8dp in from
                    // its marginEnd.
                    tapAndZipEnableBtn.connect(
                        SideSideViewId(VERTICAL, parentId),
                        SideSideViewId(ENDS, parentId)
                    )

                    applyTo(this@constraintLayout)
                }
            }.lparams(matchConstraint, dimen(R.dimen.paymentSelectorOptionHeight)) {
                topMargin = dip(16)
                marginStart  = dip(24)
                marginEnd = dip(24)
                bottomMargin = dip(30)

                verticalBias = 0f
            }

            // Stacks heading, barcode row and tap-and-zip row from top to bottom. Only the last
            // row is tied to the parent's bottom, which gives the wrap-content container its
            // height.
            _ConstraintSet().apply {
                clone(this@constraintLayout)

                headingTV.connect(
                    SideSideViewId(TOPS, parentId),
                    SideSideViewId(HORIZONTAL, parentId)
                )

                instoreBarcodeOptionCL.connect(
                    SideSideView(SideSide(TOP, BOTTOM), headingTV),
                    SideSideViewId(HORIZONTAL, parentId)
                )

                tapAndZipOptionCL.connect(
                    SideSideView(SideSide(TOP, BOTTOM), instoreBarcodeOptionCL),
                    SideSideViewId(HORIZONTAL, parentId),
                    SideSideViewId(BOTTOMS, parentId)
                )

                applyTo(this@constraintLayout)
            }
        }
    }
}
