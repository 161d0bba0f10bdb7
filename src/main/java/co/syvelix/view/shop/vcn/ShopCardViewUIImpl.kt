/*
 * Builds, with Anko DSLs, a full-screen constraint layout for a shop card dialog. It holds a title
 * and subtitle at the top, a close button in the top end corner, a horizontally snapping card
 * list, and a bottom section with generate and copy buttons, a Lottie animation view and a terms
 * caption. createView must run first, because it fills every lateinit view field that the two
 * update methods later read. updateGenerateCardUI chooses which bottom-section controls are shown
 * for a generate state, and updateGenerateCardAnim moves the Lottie view through idle, looping
 * loading, failed and success. Both use INVISIBLE rather than GONE, so hidden views keep their
 * space.
 */
package co.syvelix.view.shop.vcn

import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.colorAttr
import co.syvelix.view.common.theme.Caption1
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title3Bold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.recyclerview.FixedLinearSnapHelper
import co.syvelix.view.common.widgets.recyclerview.HorizontalPaddingDecoration
import com.airbnb.lottie.LottieAnimationView
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textAppearance
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * Implementation of the shops card view UI.
 */
class ShopCardViewUIImpl<T : DialogFragment> : ShopCardViewUI<T> {

    /**
     * These fields are lateinit and are set only inside the create helpers, so reading any of them
     * before createView has run throws UninitializedPropertyAccessException.
     */
    override lateinit var rootLayout: ConstraintLayout
    override lateinit var closeButton: Button
    override lateinit var cardViewTitle: TextView
    override lateinit var cardViewSubTitle: TextView
    override lateinit var cardsRV: RecyclerView
    override lateinit var cardsRVSnapHelper: FixedLinearSnapHelper
    override lateinit var generateCardButton: Button
    override lateinit var copyCardButton: Button
    override lateinit var termsAndConditionsTv: TextView
    override lateinit var bottomSectionContainer: ConstraintLayout
    override lateinit var loadingSuccessIv: LottieAnimationView

    /**
     * Stores the new layout in rootLayout, builds the three sections into it, then constrains
     * them: the title at top start, the subtitle under the title, the card list 16dp under the
     * subtitle across the full width, the bottom section 36dp under the list and 12dp above the
     * bottom with 16dp side margins, and the close button at top end.
     */
    override fun createView(ui: AnkoContext<T>): View = ui.constraintLayout {
        layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
        rootLayout = this
        id = R.id.cardViewContainer

        // The three builders must run before applyConstraintSet below, because the set refers to
        // the views they assign to the lateinit fields.
        createTopSectionView(this)
        createShopCardsView(this)
        createBottomSectionView(this)

        applyConstraintSet {
            cardViewTitle {
                connect(
                    TOPS of parentId,
                    STARTS of parentId
                )
            }
            cardViewSubTitle {
                connect(
                    TOP to BOTTOM of cardViewTitle,
                    STARTS of cardViewTitle,
                    ENDS of parentId margin dip(8)
                )
            }
            bottomSectionContainer {
                connect(
                    TOP to BOTTOM of cardsRV margin dip(36),
                    BOTTOMS of parentId margin dip(12),
                    HORIZONTAL of parentId margin dip(16)
                )
            }
            cardsRV {
                connect(
                    TOP to BOTTOM of cardViewSubTitle margin dip(16),
                    HORIZONTAL of parentId
                )
            }
            closeButton {
                connect(
                    ENDS of parentId,
                    TOPS of parentId
                )
            }
        }
    }

    private fun createTopSectionView(parent: _ConstraintLayout) {
        parent.apply {
            cardViewTitle = ankoView({ Title3Bold.textViewFactory(it) }, theme = 0) {
                id = R.id.cardViewTitle
                textColorResource = R.color.zipNavy_900
                gravity = Gravity.START
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                setText(R.string.card_view_title)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(48)
                horizontalMargin = dip(16)
            }

            cardViewSubTitle = ankoView({ HeadlineRegular.textViewFactory(it) }, theme = 0) {
                id = R.id.cardViewSubitle
                textColorResource = R.color.zipGreyMedium
                textSize = 15f
                gravity = Gravity.START
                textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                setText(R.string.shop_card_view_sub_title)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(4)
            }

            // The first id is the button text when it is a string resource, the remaining ids are themes
            val closeButtonResIds = intArrayOf(R.string.close, R.style.WidgetOverlay_Zip_Button_Text)
            // The first id becomes the button text only when Resources reports its type name as
            // "string"; otherwise closeTextRes is null and every id is treated as a theme.
            val closeTextRes = closeButtonResIds.firstOrNull()
                ?.takeIf { ZipApp.context.resources.getResourceTypeName(it) == "string" }
            // With the two ids here the first is a string, so the slice 1..lastIndex keeps just
            // the style; a one-element array would give the empty range 1..0 and no themes.
            val closeThemes =
                if (closeTextRes != null) closeButtonResIds.sliceArray(1..closeButtonResIds.lastIndex) else closeButtonResIds
            // Zero ids are dropped, and each remaining theme wraps the context built so far,
            // starting from the parent's context, so a later theme wraps an earlier one.
            val closeContext = closeThemes.filter { it != 0 }
                .fold(AnkoInternals.getContext(parent)) { wrapped, theme -> ContextThemeWrapper(wrapped, theme) }

            // The button is created directly from the themed context rather than through ankoView,
            // so it is added to the parent by hand below; without that step it would not be in the
            // layout that the constraint set in createView targets.
            closeButton = AnkoMaterialComponents.MATERIAL_BUTTON(closeContext).apply {
                // The text is looked up through the button's own context, which is the themed
                // wrapper built above.
                if (closeTextRes != null) text = context.getString(closeTextRes)
                id = R.id.closeTextButton
                textAppearance = R.style.TextAppearance_Zip_Body1_Medium
                textColorResource = R.color.zipActiveBlue
                AnkoInternals.addView(parent, this)
            }.lparams(wrapContent, wrapContent) {
                marginEnd = dip(4)
                topMargin = dip(8)
            }
        }
    }

    /**
     * The container stacks generateCardButton over termsAndConditionsTv in a chain, and pins
     * copyCardButton and loadingSuccessIv to all four container edges so they sit centred over the
     * same area.
     */
    private fun createBottomSectionView(parent: _ConstraintLayout) = parent.run {
        constraintLayout {
            id = R.id.vcnCardsBottomSectionContainer
            bottomSectionContainer = this
            // The transition animates size changes of the children and shortens fade-out to 50 ms;
            // parent hierarchy animation is off, so only this container's contents animate.
            layoutTransition = LayoutTransition().apply {
                setAnimateParentHierarchy(false)
                enableTransitionType(LayoutTransition.CHANGING)
                setDuration(LayoutTransition.DISAPPEARING, 50)
            }

            generateCardButton = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.Widget_Zip_Button_Filled_ActiveBlue
            ) {
                setText(R.string.generate_card_button)
                id = R.id.generateCardButton
                setTextColor(ColorStateList.valueOf(colorAttr(R.attr.colorSurface)))
                isEnabled = true
                elevation = 0f
            }.lparams(matchConstraint, dip(50)) {}

            copyCardButton = ankoView(
                AnkoMaterialComponents.MATERIAL_BUTTON,
                theme = R.style.WidgetOverlay_Zip_Button_Text_VCNCardCopy
            ) {
                setText(R.string.copy_card_button)
                id = R.id.copyCardButton
                // Starts INVISIBLE and is shown only by updateGenerateCardUI for a successful
                // generate.
                visibility = View.INVISIBLE
            }.lparams(matchConstraint, dip(64)) {}

            loadingSuccessIv = customView<LottieAnimationView> {
                visibility = View.INVISIBLE
                id = R.id.loadingSuccessIv
                // Preloads the success asset; playLottieAnimation sets the asset again on every
                // play.
                setAnimation("loading_and_success.json")
            }.lparams(wrapContent, dip(50)) {
                margin = dip(16)
            }

            termsAndConditionsTv = ankoView({ Caption1.textViewFactory(it) }, theme = 0) {
                id = R.id.shopsTermsAndConditionsButton
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                textColor = ContextCompat.getColor(context, R.color.zipLightGrey)
                setText(R.string.shop_terms_and_conditions_message)
            }.lparams(matchConstraint, wrapContent) {
                topMargin = dip(16)
            }

            bottomPadding = dip(16)
            applyConstraintSet {
                // Each of these two views is connected on all sides to the container, so it is
                // centred in it and overlaps the chained views.
                arrayOf(copyCardButton, loadingSuccessIv).forEach {
                    it {
                        connect(ALL of parentId)
                    }
                }

                val chainedViews = arrayOf(generateCardButton, termsAndConditionsTv)
                // CHAIN_SPREAD_INSIDE puts the first chained view at the top edge and the last at
                // the bottom edge, with the spare height between them.
                chain(
                    chainedViews.map { it.id }.toIntArray(),
                    TOP of parentId,
                    BOTTOM of parentId,
                    CHAIN_SPREAD_INSIDE,
                    null
                )

                chainedViews.forEach {
                    it {
                        connect(HORIZONTAL of parentId)
                    }
                }
            }
        }.lparams(matchConstraint, wrapContent) {}
    }

    private fun createShopCardsView(parent: _ConstraintLayout) {
        parent.apply {
            cardsRV = recyclerView {
                id = R.id.shopCardsRecyclerView
                adapter = ShopCardAdapter()
                overScrollMode = View.OVER_SCROLL_NEVER
                isFocusableInTouchMode = false
                // Horizontal and not reversed, so cards are laid out side by side starting from
                // the start edge.
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                addItemDecoration(HorizontalPaddingDecoration(shopCardEdgePadding))
                // The helper is attached to this list and kept in cardsRVSnapHelper so it can be
                // reached through the interface.
                cardsRVSnapHelper = FixedLinearSnapHelper().apply { attachToRecyclerView(this@recyclerView) }
            }.lparams(matchConstraint, wrapContent) {}
        }
    }

    /**
     * GENERATE_ENABLED and GENERATE_DISABLED differ only in the enabled flag of the generate
     * button; both hide the copy button and show the caption. CARD_GENERATE_SUCCESSFUL reverses
     * this, leaving only copyCardButton visible of these three views.
     */
    override fun updateGenerateCardUI(viewState: ShopCardViewUI.GenerateCardViewState) {
        when (viewState) {
            ShopCardViewUI.GenerateCardViewState.GENERATE_ENABLED -> {
                copyCardButton.visibility = View.INVISIBLE
                generateCardButton.run {
                    visibility = View.VISIBLE
                    isEnabled = true
                }
                termsAndConditionsTv.visibility = View.VISIBLE
            }
            ShopCardViewUI.GenerateCardViewState.GENERATE_DISABLED -> {
                copyCardButton.visibility = View.INVISIBLE
                generateCardButton.run {
                    visibility = View.VISIBLE
                    isEnabled = false
                }
                termsAndConditionsTv.visibility = View.VISIBLE
            }
            ShopCardViewUI.GenerateCardViewState.CARD_GENERATE_SUCCESSFUL -> {
                generateCardButton.visibility = View.INVISIBLE
                termsAndConditionsTv.visibility = View.INVISIBLE
                copyCardButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every branch except ANIM_IDLE plays an asset and hides the generate button; ANIM_IDLE only
     * hides the animation view and cancels playback, leaving the generate button as it was.
     */
    override fun updateGenerateCardAnim(viewState: ShopCardViewUI.AnimViewState) {
        when (viewState) {
            ShopCardViewUI.AnimViewState.ANIM_IDLE -> {
                loadingSuccessIv.visibility = View.INVISIBLE
                loadingSuccessIv.cancelAnimation()
            }
            ShopCardViewUI.AnimViewState.ANIM_LOADING -> {
                // Loops the loading frame range until another state replaces it.
                playLottieAnimation("loading_and_success.json",START_LOADING_FRAME,END_LOADING_FRAME, true)
                generateCardButton.visibility = View.INVISIBLE
                loadingSuccessIv.visibility = View.VISIBLE
            }
            ShopCardViewUI.AnimViewState.ANIM_FAILED -> {
                playLottieAnimation("loading_and_failed.json",START_FAILED_FRAME,END_FAILED_FRAME)
                generateCardButton.visibility = View.INVISIBLE
                loadingSuccessIv.visibility = View.VISIBLE
            }
            ShopCardViewUI.AnimViewState.ANIM_SUCCESSFUL -> {
                // Starts from the frame the loading loop has reached, so the success part
                // continues from there instead of restarting.
                playLottieAnimation("loading_and_success.json", loadingSuccessIv.frame, END_SUCCESS_FRAME)
                generateCardButton.visibility = View.INVISIBLE
                loadingSuccessIv.visibility = View.VISIBLE
            }
        }

        // The caption follows the generate button. It is hidden after any playing state, and in
        // ANIM_IDLE it is visible only if the button was not already INVISIBLE. For example, idle
        // after loading keeps both hidden until updateGenerateCardUI shows them.
        termsAndConditionsTv.visibility =
            if (generateCardButton.visibility != View.INVISIBLE) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Sets the asset, limits playback to fromFrame..toFrame, and plays the range once when loop is
     * false (repeatCount 0) or repeatedly when loop is true (ValueAnimator.INFINITE).
     */
    private fun playLottieAnimation(animationAsset: String, fromFrame: Int, toFrame: Int, loop: Boolean = false) {
        loadingSuccessIv.setAnimation(animationAsset)
        loadingSuccessIv.setMinAndMaxFrame(fromFrame, toFrame)
        loadingSuccessIv.repeatCount = if (loop) ValueAnimator.INFINITE else 0
        loadingSuccessIv.playAnimation()
    }
}
