/*
 * Builds the payment-success screen in code with Anko: a white full-screen constraint layout
 * holding a success image, a one-shot confetti animation laid over that image, three centred text
 * views stacked beneath it, and a themed Material button pinned near the bottom. createView
 * assigns each child to one of the lateinit properties at the end of the class, so those
 * properties can only be read after createView has run. Ids are set on every view before the
 * closing constraint set positions them.
 */
package co.syvelix.view.instore.v2.paymentflow

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.airbnb.lottie.LottieAnimationView
import cz.alrenex.ankoconstraintlayout.constraintLayout
import cz.alrenex.ankoconstraintlayout.constraintSet
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textAppearance
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals

/**
 * PaymentSuccessFragmentUI implementation
 */
class PaymentSuccessFragmentUIImpl : PaymentSuccessFragmentUI {

    override fun createView(ui: AnkoContext<PaymentSuccessFragment>): View = with(ui) {
        // Width and height of the success image in pixels; the confetti view is sized by being
        // constrained to this image.
        val successIvSize = ctx.dip(61)

        constraintLayout {
            id = R.id.paymentSuccessContainer
            backgroundResource = R.color.white
            layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

            successIv = imageView {
                id = R.id.successIv
                setImageResource(R.drawable.img_payment_success)
            }.lparams(width = successIvSize, height = successIvSize)

            // The animation starts as soon as the view is built and plays once, because looping is
            // switched off.
            confettiAnimationIv = customView<LottieAnimationView> {
                id = R.id.confettiAnimationIv
                setAnimation("confetti.json")
                loop(false)
                playAnimation()
            }.lparams(width = wrapContent)

            // Passing 0 as the theme means no extra theme overlay is applied, so the look comes
            // from the text view factory alone.
            paymentDetailTv = ankoView(Title2Bold::textViewFactory, 0) {
                id = R.id.paymentDetailTv
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }.lparams(width = wrapContent) {
                marginStart = dip(42)
                marginEnd = dip(42)
                topMargin = dip(32)
            }

            paymentAccountTv = ankoView(Body2Medium::textViewFactory, 0) {
                id = R.id.paymentAccountTv
                textColorResource = R.color.zipAddress
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }.lparams(width = wrapContent) {
                topMargin = dip(24)
            }

            paymentDateTv = ankoView(Body2::textViewFactory, 0) {
                id = R.id.paymentDateTv
                textColorResource = R.color.zipAddress
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }.lparams(width = wrapContent) {
                topMargin = dip(4)
            }

            // The first value is used as the button text only if it is a string resource;
            // the remaining non-zero values are applied as theme overlays
            val buttonArgs = intArrayOf(R.string.done, R.style.WidgetOverlay_Zip_Button_Text)
            // With the current array, R.string.done has the type name "string", so stringRes is
            // R.string.done. If the first value were not a string resource, every value would be
            // treated as a theme. An empty array gives null.
            val stringRes = buttonArgs.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
            // When the first value is the text, it is dropped from the theme list; with a
            // one-element array the range 1..0 is empty.
            val buttonThemes = if (stringRes != null) buttonArgs.sliceArray(1..buttonArgs.lastIndex) else buttonArgs
            // Each non-zero style wraps the previous context in turn, so later overlays override
            // earlier ones for the same attributes.
            val buttonContext = buttonThemes.filter { it != 0 }
                .fold(AnkoInternals.getContext(this)) { context, theme -> ContextThemeWrapper(context, theme) }

            // The button is built from the themed context rather than through a DSL factory, so it
            // has to be added to the layout explicitly before its layout params are set.
            doneTv = AnkoMaterialComponents.MATERIAL_BUTTON(buttonContext).apply {
                if (stringRes != null) {
                    text = context.getString(stringRes)
                }
                id = R.id.doneTv
                // These are set after creation, so they take precedence over any text appearance
                // or colour coming from the overlay.
                textAppearance = R.style.TextAppearance_Zip_Headline_Regular
                textColorResource = R.color.zipActiveBlue
            }.also { AnkoInternals.addView(this, it) }.lparams(width = wrapContent)

            constraintSet {
                // The image sits 106dp below the top and is centred horizontally.
                successIv.connect (
                    TOPS of parentId margin dip(106),
                    HORIZONTAL of parentId
                )
                // Tying all edges to the image makes the confetti cover exactly the image's area.
                confettiAnimationIv.connect (
                    ALL of successIv
                )
                // The three text views form a column, with each one anchored below the previous.
                paymentDetailTv.connect (
                    TOP to BOTTOM of successIv,
                    HORIZONTAL of parentId
                )
                paymentAccountTv.connect (
                    TOP to BOTTOM of paymentDetailTv,
                    HORIZONTAL of parentId
                )
                paymentDateTv.connect (
                    TOP to BOTTOM of paymentAccountTv,
                    HORIZONTAL of parentId
                )
                // The button is anchored 38dp above the bottom, independent of the text column.
                doneTv.connect (
                    BOTTOMS of parentId margin dip(38),
                    HORIZONTAL of parentId
                )
            }
        }
    }

    /**
     * Reading any of these before createView assigns them throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var successIv: ImageView
    override lateinit var confettiAnimationIv: LottieAnimationView
    override lateinit var paymentDetailTv: TextView
    override lateinit var paymentAccountTv: TextView
    override lateinit var paymentDateTv: TextView
    override lateinit var doneTv: TextView
}
