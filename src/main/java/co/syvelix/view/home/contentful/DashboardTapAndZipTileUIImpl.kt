/*
 * Builds a dashboard tile as a rounded, outlined Material card holding a constraint layout with a
 * title and subtitle stacked on the start side and a logo on the end side, then switches its
 * content from view data. The constructor runs createView first, which assigns the card, logo and
 * text fields, and only then applies the caller's init block to the card, so that block can use
 * the built views. setupViewState shows the card only in the CONTENT state and chooses the wallet
 * copy or the activate copy by hasActivatedCard; every other state hides it.
 */
package co.syvelix.view.home.contentful

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.setImportantForAccessibilityWrapper
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents

import com.google.android.material.card.MaterialCardView

import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

class DashboardTapAndZipTileUIImpl(ui: AnkoContext<ViewGroup>, init: MaterialCardView.() -> Unit = {}) : DashboardTapAndZipTileUI {
    override lateinit var container: MaterialCardView
    override lateinit var tileContainerCL: ConstraintLayout
    override lateinit var titleTV: TextView
    override lateinit var subtitleTV: TextView
    override lateinit var logoIV: ImageView

    // The order matters: the fields are lateinit, so running the init block on container before
    // createView has assigned it would throw UninitializedPropertyAccessException.
    init {
        createView(ui)
        container.init()
    }

    override fun setupViewState(viewData: DashboardTapAndZipTileViewData) {
        when (viewData.viewState) {
            ViewState.CONTENT -> {
                container.visibility = View.VISIBLE

                if (viewData.hasActivatedCard) {
                    // Appending " button" to the title makes screen readers announce the card as a
                    // button; the title and subtitle are hidden from accessibility, so this
                    // description is the only text read.
                    container.contentDescription = "${ZipApp.context.getString(R.string.dashboard_tz_tile_add_to_wallet_title)} button"
                    logoIV.imageResource = R.drawable.ic_circle_google_pay
                    titleTV.textResource = R.string.dashboard_tz_tile_add_to_wallet_title
                    subtitleTV.textResource = R.string.dashboard_tz_tile_add_to_wallet_copy
                } else {
                    container.contentDescription = "${ZipApp.context.getString(R.string.dashboard_tz_tile_activate_title)} button"
                    logoIV.imageResource = R.drawable.ic_tz_card_small
                    titleTV.textResource = R.string.dashboard_tz_tile_activate_title
                    subtitleTV.textResource = R.string.dashboard_tz_tile_activate_copy
                }
            }
            else -> {
                // GONE rather than INVISIBLE, so the tile also takes no space in its parent.
                container.visibility = View.GONE
            }
        }
    }

    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) card@{
            id = R.id.dashboardTapAndZipCardView
            isClickable = true
            // The card is captured inside its own builder, through the card label, because the
            // ankoView result is not stored anywhere.
            container = this@card
            // Elevation and radius are converted from dp to pixels by density; for example, at
            // density 2.0 the radius becomes 16 px.
            cardElevation = 1f * context.resources.displayMetrics.density
            radius = 8f * context.resources.displayMetrics.density
            strokeWidth = dip(1)
            strokeColor = ContextCompat.getColor(context, R.color.zipLightGrey4)
            clipChildren = true
            clipToOutline = true

            ankoView({ _ConstraintLayout(it) }, 0) layout@{
                id = R.id.dashboardTapAndZipTileInnerContainerCL

                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)

                logoIV = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                    id = R.id.dashboardTapAndZipTileIV
                }.lparams(wrapContent, wrapContent) {
                    // "W,42:42" keeps the image square by deriving its width from its height.
                    dimensionRatio = "W,42:42"
                }

                titleTV = ankoView({ Body2Medium.textViewFactory(it) }, 0) {
                    id = R.id.singleUseCardTileTitle
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                    textColorResource = R.color.zipNavy
                    // Excluding the texts from accessibility keeps them from being read a second
                    // time after the card's description.
                    setImportantForAccessibilityWrapper(false)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                subtitleTV = ankoView({ Body2.textViewFactory(it) }, 0) {
                    id = R.id.singleUseCardTileSubtitle
                    singleLine = true
                    ellipsize = TextUtils.TruncateAt.END
                    textColorResource = R.color.zipGreyMedium
                    setImportantForAccessibilityWrapper(false)
                }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)

                _ConstraintSet().apply {
                    // Cloning copies the constraints the children already have from their lparams;
                    // none of the edits below take effect until applyTo writes the set back to the
                    // layout.
                    clone(this@layout)

                    logoIV.connect(
                            ENDS of parentId margin dip(16),
                            VERTICAL of parentId
                    )

                    // Title and subtitle stacked as a packed chain between the parent's top and bottom
                    chain(
                            arrayOf(titleTV, subtitleTV).map { it.id }.toIntArray(),
                            TOP of parentId,
                            BOTTOM of parentId,
                            CHAIN_PACKED,
                            null
                    )

                    // Both texts get the same horizontal bounds: 16dp from the parent's start and
                    // 8dp before the logo's start. With matchConstraint widths they fill that gap
                    // and ellipsize when the text is too long.
                    for (view in arrayOf(titleTV, subtitleTV)) {
                        view.connect(
                                END to START of logoIV margin view.dip(8),
                                STARTS of parentId margin view.dip(16)
                        )
                    }

                    // Inside the packed, vertically centred chain, this 4dp margin is the only
                    // space between title and subtitle.
                    setMargin(subtitleTV.id, TOP, dip(4))

                    applyTo(this@layout)
                }
            }
        }
    }
}
