/*
 * Builds a full-screen ConstraintLayout with a Lottie graphic, a centred title and body, a wallet
 * card button, a secondary text button and a hidden empty-state view, then switches the content
 * views by ViewState. createView must run before setupViewState, because it assigns every lateinit
 * view that setupViewState reads. Views are added to the container first, then positioned in one
 * pass: the container is cloned into a constraint set, each view is connected, and the set is
 * applied back.
 */
package co.syvelix.view.tapandzip.repayments

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.backgroundColorAttr
import co.syvelix.util.fadeAnim
import co.syvelix.util.isSmallScreenSize
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Title2Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.EmptyStateViewUI
import co.syvelix.view.common.widgets.EmptyStateViewUIImpl

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor

class TapAndZipGenerageCardFragmentUiImpl() : TapAndZipGenerageCardFragmentUi {

    /**
     * Root layout, assigned at the start of createView; reading any of these lateinit views before
     * createView runs throws UninitializedPropertyAccessException.
     */
    override lateinit var container: ConstraintLayout
    override lateinit var emptyStateViewUI : EmptyStateViewUI
    override lateinit var graphicIv: LottieAnimationView
    override lateinit var titleTv: TextView
    override lateinit var bodyTv: TextView
    override lateinit var addToWalletButton: MaterialCardView
    override lateinit var addLaterTextButton: MaterialButton


    override fun createView(ui: AnkoContext<TapAndZipGenerateCardFragment>): View {
        return with(ui) {
            ankoView({ _ConstraintLayout(it) }, theme = 0) {
                container = this
                backgroundColorAttr = android.R.attr.colorBackground
                // A high elevation makes this layout draw above sibling views in the same parent
                // that have a lower z.
                z = 1111f

                graphicIv = customView<LottieAnimationView> {
                    id = R.id.tapAndZipPaySuccessGraphic
                    setAnimation(R.raw.tap_and_zip_card_activated_anim)
                }.lparams(width = matchConstraint, height = matchConstraint) {
                    // With "H", height is derived from the constrained width: height = width × 315
                    // / 375, so a 300dp wide graphic is 240dp... precisely 252dp tall.
                    dimensionRatio = "H,375:315"
                }

                val titleText = context.getString(R.string.tap_and_zip_activation_success_title)
                titleTv = ankoView({ Title2Bold.textViewFactory(it) }, theme = 0) {
                    id = R.id.tapAndZipActivationSuccessTv
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    text = titleText
                }.lparams(width = matchConstraint, height = wrapContent) {
                }

                bodyTv = ankoView({ Body1.textViewFactory(it) }, theme = 0) {
                    id = R.id.tapAndZipActivationBodyTv
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setText(R.string.tap_and_zip_activation_success_body)
                }.lparams(width = matchConstraint, height = wrapContent) {}

                addToWalletButton = ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, theme = 0) {
                    id = R.id.tapAndZipAddToWalletButton
                    background = AppCompatResources.getDrawable(context, R.drawable.ic_google_pay_card_button)!!
                }.lparams(width = wrapContent, height = matchConstraint) {
                    // Height follows the wrap-content width: height = width × 58 / 194, so a 194dp
                    // wide card is 58dp tall.
                    dimensionRatio = "H,194:58"
                }

                // The first id is the button text only if it is a string resource; the remaining non-zero ids are theme overlays
                val laterButtonRes = intArrayOf(
                    R.string.tap_and_zip_activation_success_later_button,
                    R.style.WidgetOverlay_Zip_Button_Text,
                    R.style.WidgetOverlay_Zip_Button_Text_HelpButton
                )
                // The first id counts as button text only when the resources report its type name
                // as "string"; otherwise every entry is treated as a theme.
                val laterButtonTextRes = laterButtonRes.firstOrNull()
                    ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
                val laterButtonThemes = if (laterButtonTextRes != null) {
                    // Drops the text id and keeps the two style ids; on a one-element array the
                    // range 1..0 is empty, leaving no themes.
                    laterButtonRes.sliceArray(1..laterButtonRes.lastIndex)
                } else {
                    laterButtonRes
                }
                // Each non-zero overlay wraps the previous context, starting from the layout's own
                // context. Where both overlays set an attribute, the later one wins.
                val laterButtonContext = laterButtonThemes.filter { it != 0 }
                    .fold<Int, Context>(AnkoInternals.getContext(this)) { themedContext, theme ->
                        ContextThemeWrapper(themedContext, theme)
                    }
                // The button is built directly from the themed context instead of through
                // ankoView. That is why it must be attached by hand below.
                addLaterTextButton = AnkoMaterialComponents.MATERIAL_BUTTON(laterButtonContext).apply {
                    if (laterButtonTextRes != null) {
                        text = context.getString(laterButtonTextRes)
                    }
                    id = R.id.tapAndZipAddLaterButton
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    // Set after construction, this colour replaces whatever text colour the
                    // overlays supplied.
                    textColor = ContextCompat.getColor(context, R.color.zipActiveBlue)
                }
                // Without this the button would have no parent. Its constraints would then refer
                // to a view missing from the container.
                AnkoInternals.addView(this, addLaterTextButton)

                // Qualified because `this` here is the layout. The delegate context attaches the
                // empty-state views to this layout, where they start invisible at the same
                // elevation.
                this@TapAndZipGenerageCardFragmentUiImpl.emptyStateViewUI = EmptyStateViewUIImpl(
                    AnkoContext.createDelegate(this)
                ).apply {
                    actionButton.visibility = View.VISIBLE
                    emptyStateViewContainer.backgroundColorAttr = android.R.attr.colorBackground
                    emptyStateViewContainer.visibility = View.INVISIBLE
                    emptyStateViewContainer.z = 1111f
                }
                z = 1111f

                // Cloning captures the current params of all children, so it must follow every
                // addView. Only the views connected below change, and applyTo writes the result
                // back.
                _ConstraintSet().apply {
                    clone(container)

                    // Small screens get 64dp side margins instead of 24dp, which also shortens the
                    // graphic through its ratio. On a 360dp screen the width is 232dp instead of
                    // 312dp, so the height is about 195dp instead of 262dp.
                    if (!context.isSmallScreenSize()) {
                        graphicIv.connect(
                            TOPS of parentId with dip(64),
                            HORIZONTAL of parentId with dip(24)
                        )
                    } else {
                        graphicIv.connect(
                            TOPS of parentId with dip(64),
                            HORIZONTAL of parentId with dip(64)
                        )
                    }

                    titleTv.connect(
                        TOP to BOTTOM of graphicIv with dip(12),
                        HORIZONTAL of parentId with dip(16)
                    )

                    bodyTv.connect(
                        HORIZONTAL of parentId with dip(16),
                        TOP to BOTTOM of titleTv with dip(16)
                    )

                    setVerticalBias(graphicIv.id, 0.0f)

                    // The buttons are stacked from the bottom up. The later button sits 32dp above
                    // the parent's bottom, and the wallet card sits 32dp above it.
                    addToWalletButton.connect(
                        BOTTOM to TOP of addLaterTextButton with dip(32),
                        HORIZONTAL of parentId with dip(16)
                    )

                    addLaterTextButton.connect(
                        BOTTOMS of parentId with dip(32),
                        HORIZONTAL of parentId
                    )

                    applyTo(container)
                }
            }
        }
    }

    /**
     * Only the listed views react; any other state leaves everything as it is.
     */
    override fun setupViewState(viewState: ViewState) {
        // The graphic is left out, so it stays visible in every state.
        val uiComponents = listOf<View>(titleTv, bodyTv, addToWalletButton, addLaterTextButton)

        when (viewState) {
            ViewState.LOADING -> {
                uiComponents.forEach {
                    // Zero alpha makes the later CONTENT fade start from fully transparent.
                    it.alpha = 0f
                    it.visibility = View.INVISIBLE
                }
            }
            ViewState.CONTENT -> uiComponents.forEach {
                // Each view is handed to fadeAnim with a 500 ms duration.
                it.fadeAnim(true, null, 500L)
            }
            ViewState.ERROR_STATE -> {
                uiComponents.forEach {
                    it.visibility = View.INVISIBLE
                }
                // Nothing in this class makes the empty state invisible again once ERROR_STATE has
                // shown it.
                emptyStateViewUI.emptyStateViewContainer.visibility = View.VISIBLE
            }
            else -> { }
        }
    }
}
