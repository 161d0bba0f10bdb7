/*
 * Builds, with the Anko DSL, the full-screen view shown after too many PIN attempts: an image, a
 * title, body text and an action button inside one ConstraintLayout. createView assigns each view
 * to a lateinit property of the TooManyPinAttemptsUI interface as it creates it, so those
 * properties can only be read after createView has run. The button is built in a context wrapped
 * with theme overlays. A ConstraintSet cloned from the layout then chains the other three views
 * vertically and pins the button near the bottom.
 */
package co.syvelix.view.login

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.setBackgroundColorAttr
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals

class TooManyPinAttemptsUIImpl: TooManyPinAttemptsUI {
    override lateinit var emptyStateViewContainer: ConstraintLayout
    override lateinit var imageIV: ImageView
    override lateinit var titleTV: TextView
    override lateinit var contentTV: TextView
    override lateinit var actionButton: MaterialButton
    /**
     * Starts as an already-disposed Disposable, so the property is never null and disposing it
     * before any subscription replaces it does nothing.
     */
    override var actionButtonDisposable: Disposable = Disposables.disposed()

    override fun createView(ui: AnkoContext<TooManyPinAttemptsFragment>): View {
        with(ui) {
            return constraintLayout {
                id = R.id.emptyStateViewInnerContainer
                emptyStateViewContainer = this
                layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                // A clickable root consumes touches, so taps do not fall through to views
                // underneath this screen.
                isClickable = true
                setBackgroundColorAttr(android.R.attr.colorBackground)

                imageIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.emptyStateIV
                    setImageResource(R.drawable.sad_icon)
                }

                titleTV = ankoView(Title3Bold::textViewFactory, 0) {
                    id = R.id.titleTV
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textColorResource = R.color.zipText1_700
                    setText(R.string.pincode_error_max_failed_attempts_title)
                }.lparams(matchConstraint)

                contentTV = ankoView(HeadlineRegular::textViewFactory, 0) {
                    id = R.id.contentTV
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textColorResource = R.color.zipText1_700
                    setText(R.string.pincode_error_max_failed_attempts_body)
                }.lparams(matchConstraint)

                val buttonArgs = intArrayOf(
                        R.string.pincode_error_max_failed_attempts_button_text,
                        R.style.WidgetOverlay_Zip_Button_Text_PinMaxAttemptsSignButton
                )
                // Yields [button text string, Button_Text overlay, PinMaxAttemptsSignButton
                // overlay]; takeLast(1) contributes only the last entry of buttonArgs.
                val buttonResIds = intArrayOf(buttonArgs.first(), R.style.WidgetOverlay_Zip_Button_Text, *buttonArgs.takeLast(1).toIntArray())
                // A leading string resource becomes the button text, the remaining ids are theme overlays
                val stringRes = buttonResIds.firstOrNull()
                        ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                // With a string found at the front, themeIds holds indices 1 and 2, the two style
                // overlays; otherwise every id is treated as a theme.
                val themeIds = if (stringRes != null) buttonResIds.sliceArray(1..buttonResIds.lastIndex) else buttonResIds
                // Zero ids are dropped, and each overlay wraps the previous context, so
                // PinMaxAttemptsSignButton is applied on top of Button_Text and wins wherever both
                // set the same attribute.
                val themedContext = themeIds.filter { it != 0 }
                        .fold(AnkoInternals.getContext(this)) { ctx, theme -> ContextThemeWrapper(ctx, theme) }

                actionButton = AnkoMaterialComponents.MATERIAL_BUTTON(themedContext).apply {
                    if (stringRes != null) {
                        text = context.getString(stringRes)
                    }
                    id = R.id.emptyStateActionBtn
                    textColorResource = R.color.zipActiveBlue
                    this.isAllCaps = false
                    // The button comes from a factory rather than ankoView, so it must be added to
                    // the layout by hand before lparams is called.
                    AnkoInternals.addView(this@constraintLayout, this)
                }.lparams(matchConstraint)

                val constraintSet = _ConstraintSet()
                // Cloning copies the current children and their ids, so this must follow the four
                // addView steps.
                constraintSet.clone(this)
                with(constraintSet) {
                    // Every view except the action button is stacked vertically in a packed chain
                    val views = this@constraintLayout.children
                            .filterNot { it.id == R.id.emptyStateActionBtn }
                            .toList()
                            .toTypedArray()
                    // A packed chain from parent top to parent bottom keeps the image, title and
                    // body together as one block centred vertically.
                    chain(views.map { it.id }.toIntArray(), TOP of parentId, BOTTOM of parentId, CHAIN_PACKED, null)
                    for (view in views) {
                        connect(view, HORIZONTAL of parentId with view.dip(24))
                    }

                    // Re-connects an edge already linked by the chain in order to add a 20dp gap
                    // between the image and the title.
                    connect(titleTV, TOP to BOTTOM of imageIV with dip(20))

                    connect(contentTV, TOP to BOTTOM of titleTV with dip(16))

                    // The button is outside the chain and sits 48dp above the bottom edge with
                    // 24dp side margins.
                    connect(actionButton,
                            HORIZONTAL of parentId with dip(24),
                            BOTTOMS of parentId with dip(48))
                }
                // The set's changes reach the layout only when applied here.
                constraintSet.applyTo(this)
            }
        }
    }
}
