/*
 * Builds an explore tile in code with the Anko DSL: a constraint layout holding a logo, a centred
 * title, a body text, a filled primary button, a text-style dismiss button and two decorative
 * background images. The constructor calls createView straight away, which assigns all five
 * lateinit properties, so they are ready once construction returns. A constraint set stacks the
 * content in one vertical chain below the logo and pins the two backgrounds to opposite corners.
 * The init block discards the view that createView returns, so callers reach the tree through
 * container.
 */
package co.syvelix.view.common.widgets.explore

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import co.syvelix.R
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.HeadlineBold
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.button.MaterialButton
import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding

class ShopTapAndZipTileViewUiImpl<T>(ui: AnkoContext<T>) : ShopTapAndZipTileViewUi<T> {
    override lateinit var container: ConstraintLayout

    override lateinit var titleTv: TextView

    override lateinit var bodyTv: TextView

    override lateinit var primaryButtonBtn: MaterialButton

    override lateinit var dismissButtonBtn: MaterialButton

    init {
        // This must run in init. Reading any lateinit property before createView has assigned it
        // throws UninitializedPropertyAccessException.
        createView(ui)
    }

    /**
     * Each call adds a new tree to the given context and points every property at the new views,
     * so calling it again after init leaves the first tree without references.
     */
    override fun createView(ui: AnkoContext<T>): View {
        return with(ui) {
            constraintLayout {
                container = this
                // The width fills the parent and the height wraps the content, so the tile is as
                // tall as the chained children, their top margins and the 32dp padding added
                // further down.
                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
                // The !! makes construction fail with a NullPointerException if the drawable
                // cannot be loaded.
                val gpayLogoDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_gpay_logo)!!
                val ivGpayLogo = imageView {
                    id = R.id.shopsTapAndZipTileGpayIconIv
                    setImageDrawable(gpayLogoDrawable)
                }
                // Both backgrounds are added before the title and body, so those texts are drawn
                // above the images where they overlap.
                val ivTealBackground = imageView {
                    id = R.id.shopsTapAndZipTileBackgroundTeal
                    setImageResource(R.drawable.ic_tap_and_zip_tile_teal_abstract)
                }
                val ivYellowBackground = imageView {
                    id = R.id.shopsTapAndZipTileBackgroundYellow
                    setImageResource(R.drawable.ic_tap_and_zip_tile_yellow_abstract)
                }
                // With theme 0, ankoView uses the context as it is, with no theme wrapper. The
                // text style comes from the HeadlineBold factory.
                titleTv = ankoView(HeadlineBold::textViewFactory, theme = 0) {
                    id = R.id.shopsTapAndZipTileTitleTv
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setText(R.string.tap_and_zip_shop_tile_notification_title)
                }.lparams(width = matchConstraint, height = wrapContent)
                bodyTv = ankoView(Body2::textViewFactory, theme = 0) {
                    id = R.id.shopsTapAndZipTileSubTitleTv
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    textColorResource = R.color.zipGreyMedium
                    setText(R.string.tap_and_zip_shop_tile_notification_subtitle)
                }.lparams(width = matchConstraint, height = wrapContent)
                primaryButtonBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Filled) {
                    id = R.id.shopsOnboardingContinueButton
                    elevation = 0.0f
                    textSize = 11f
                    verticalPadding = dip(8)
                    horizontalPadding = dip(12)
                    setText(R.string.tap_and_zip_shop_tile_notification_primary_button_text)
                }.lparams(width = wrapContent, height = dip(33))
                dismissButtonBtn = ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, theme = R.style.WidgetOverlay_Zip_Button_Text_InStoreDialog) {
                    setText(R.string.tap_and_zip_shop_tile_notification_dismiss_text)
                    id = R.id.tapAndZipTileDismissBtn
                    textSize = 11f
                    val buttonPadding = dip(8)
                    setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding)
                }
                // Padding on the container, not margins on the first and last children, puts 32dp
                // above the logo and below the dismiss button.
                container.verticalPadding = dip(32)
                applyConstraintSet {
                    ivGpayLogo {
                        // HORIZONTAL connects both start and end to the parent, which centres the
                        // view and applies the margin on each side.
                        connect(HORIZONTAL of parentId margin dip(16))
                    }
                    titleTv {
                        connect(
                            HORIZONTAL of parentId margin dip(32),
                            TOP to BOTTOM of ivGpayLogo margin dip(16)
                        )
                    }
                    bodyTv {
                        // These margins are wider than the title's. On a 360dp-wide tile the body
                        // wraps at 360 − 112 = 248dp, while the title wraps at 296dp.
                        connect(
                            HORIZONTAL of parentId margin dip(56),
                            TOP to BOTTOM of titleTv margin dip(8)
                        )
                    }
                    primaryButtonBtn {
                        // The buttons have no horizontal margin, so each is centred at its own
                        // wrapped width.
                        connect(
                            HORIZONTAL of parentId,
                            TOP to BOTTOM of bodyTv margin dip(24)
                        )
                    }
                    dismissButtonBtn {
                        connect(
                            HORIZONTAL of parentId,
                            TOP to BOTTOM of primaryButtonBtn margin dip(16)
                        )
                    }
                    // Decorative backgrounds pinned to opposite corners of the tile
                    ivYellowBackground {
                        // Only one corner of each image is constrained, so each image keeps its
                        // drawable size and its extra area reaches toward the middle of the tile.
                        connect(
                            STARTS of parentId,
                            TOPS of parentId
                        )
                    }
                    ivTealBackground {
                        connect(
                            BOTTOMS of parentId,
                            ENDS of parentId
                        )
                    }
                }
            }
        }
    }
}
