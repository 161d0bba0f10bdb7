/*
 * Builds and binds the view holders for the shop explore list: a search bar, a header, a
 * single-use card tile and a Tap and Zip notice tile. Each create function builds its views
 * through a reusable Anko context, wraps them in a UI implementation and then in a holder. Each
 * bind function is an extension on its data item that fills the holder's views and sends taps into
 * a PublishSubject supplied by the caller. Every bind function uses the same guard: outside the
 * production build type an exception is rethrown, while in production it is logged as non-fatal
 * and the row keeps whatever was set before the failure. A holder must come from the matching
 * create function before it is bound, because the binders only touch views that the holder
 * exposes.
 */
package co.syvelix.view.common.widgets.explore

import android.text.TextUtils
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.data.model.pojo.content.ShopHeaderItem
import co.syvelix.data.model.pojo.content.ShopSearchBarItem
import co.syvelix.data.model.pojo.content.ShopSingleUseCardTileItem
import co.syvelix.data.model.pojo.content.ShopTapAndZipTileItem
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.util.logNonFatalException
import co.syvelix.util.isImportantForAccessibilityWrapper
import co.syvelix.view.common.theme.Body2
import co.syvelix.view.common.theme.Body2Medium
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import com.google.android.material.textfield.TextInputEditText
import cz.alrenex.ankoconstraintlayout._ConstraintLayout
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.singleLine
import org.jetbrains.anko.textColorResource

/**
 * The false flag builds the views without attaching them to parent, so the list can attach the
 * returned holder's view itself.
 */
fun createShopHeaderViewHolder(
    parent: ViewGroup
): ShopHeaderViewHolder =
    AnkoContext.createReusable(parent.context, parent, false)
        .let { ShopHeaderViewUiImpl(it) }
        .let { ShopHeaderViewHolder(it) }

fun createShopSearchViewHolder(
    parent: ViewGroup
): ShopSearchBarViewHolder =
    AnkoContext.createReusable(parent.context, parent, false)
        .let { ShopSearchBarViewUiImpl(it) }
        .let { ShopSearchBarViewHolder(it) }

fun createShopSingleUseCardTileViewHolder(
    parent: ViewGroup
): ShopSingleUseCardTileViewHolder =
    AnkoContext.createReusable(parent.context, parent, false)
        .let { ShopSingleUseCardTileViewUiImpl(it) }
        .let { ShopSingleUseCardTileViewHolder(it) }

/**
 * The parameter spelled paremt does the same job as parent in the other three factories.
 */
fun createShopsTapAndZipTileViewHolder(
    paremt: ViewGroup
): ShopsTapAndZipTileViewHolder =
    AnkoContext.createReusable(paremt.context, paremt, false)
        .let { ShopTapAndZipTileViewUiImpl(it) }
        .let { ShopsTapAndZipTileViewHolder(it) }

/**
 * Taps on the search field only send Unit, so subscribers learn that a tap happened but get no
 * item data.
 */
fun ShopSearchBarItem.bindShopSearchBarViewHolder(
    holder: ShopSearchBarViewHolder,
    clicksSubject: PublishSubject<in Unit>
) {
    // The cast throws if editText is null or is not a TextInputEditText, and the guard below then
    // handles the exception.
    try {
        (holder.exploreSearchTIL.editText as TextInputEditText).setOnClickListener {
            clicksSubject.onNext(Unit)
        }
    } catch (e: Exception) {
        // Non-production builds crash so the failure is visible, while production logs it through
        // logNonFatalException and carries on.
        if (BuildConfig.BUILD_TYPE != "production") {
            throw e
        }
        e.logNonFatalException()
    }
}

fun ShopSingleUseCardTileItem.bindShopSingleUseCardTile(
    holder: ShopSingleUseCardTileViewHolder,
    clicksSubject: PublishSubject<in Unit>
) {
    // A recycled holder gets a fresh card on every bind because removeAllViews runs first, so
    // binding twice never stacks two cards.
    try {
        // Each call replaces tileCardView's content with a new MaterialCardView and its
        // ConstraintLayout, and sets the click listener on tileCardView itself.
        holder.tileCardView
            .also { it.isClickable = true }
            .also {
                it.setOnClickListener { clicksSubject.onNext(Unit) }
            }
            .also { tileCardView ->
                tileCardView.removeAllViews()
                tileCardView.ankoView(AnkoMaterialComponents.MATERIAL_CARD_VIEW, 0) {
                    ankoView({ ctx -> _ConstraintLayout(ctx) }, 0) layout@{
                        id = R.id.singleUseCardTileInnerContainer
                        // The screen reader reads this label, made from the title plus " button",
                        // as one unit, since both text views below are marked not important for
                        // accessibility.
                        contentDescription = "${context.getString(titleRes)} button"
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        val image = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                            // The !! throws if drawableRes cannot be resolved to a drawable, and
                            // the exception falls through to the catch block.
                            setImageDrawable(AppCompatResources.getDrawable(context, drawableRes)!!)
                            id = R.id.singleUseCardImage
                        }.lparams(matchConstraint, wrapContent) {
                            // With "W,57:37" the width is derived from the height, so an image 74
                            // px tall comes out 57/37 times as wide, which is 114 px.
                            dimensionRatio = "W,57:37"
                        }
                        val title = ankoView({ ctx -> Body2Medium.textViewFactory(ctx) }, 0) {
                            id = R.id.singleUseCardTileTitle
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            textColorResource = R.color.zipNavy
                            isImportantForAccessibilityWrapper = false
                            setText(titleRes)
                        }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val subtitle = ankoView({ ctx -> Body2.textViewFactory(ctx) }, 0) {
                            id = R.id.singleUseCardTileSubtitle
                            singleLine = true
                            ellipsize = TextUtils.TruncateAt.END
                            textColorResource = R.color.zipGreyMedium
                            isImportantForAccessibilityWrapper = false
                            setText(subtitleRes)
                        }.lparams(matchConstraint, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Image sits at the start, title and subtitle are chained vertically beside it
                        _ConstraintSet().apply {
                            // The set is cloned only after all three children exist, so their ids
                            // are present. Applying the set at the end replaces the plain lparams
                            // constraints.
                            clone(this@layout)
                            image.connect(
                                SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                SideSideViewIdMargin(VERTICAL, parentId, dip(16))
                            )
                            // The packed chain keeps title and subtitle together as one block,
                            // centred vertically between the parent's top and bottom.
                            chain(
                                arrayOf(title, subtitle).map { it.id }.toIntArray(),
                                SideViewId(TOP, parentId),
                                SideViewId(BOTTOM, parentId),
                                CHAIN_PACKED,
                                null
                            )
                            // Both text lines start 16dp after the image's end and stop 16dp
                            // before the parent's end, so long text is cut off by the single-line
                            // ellipsis.
                            arrayOf(title, subtitle).forEach { textView ->
                                textView.connect(
                                    SideSideViewMargin(SideSide(START, END), image, dip(16)),
                                    SideSideViewIdMargin(ENDS, parentId, dip(16))
                                )
                            }
                        }.also { set -> set.applyTo(this@layout) }
                    }
                    // The card's id is set after its children are built, and it is separate from
                    // the inner container's id.
                    id = R.id.shopsSingleUseCardView
                }
            }
    } catch (e: Exception) {
        if (BuildConfig.BUILD_TYPE != "production") {
            throw e
        }
        e.logNonFatalException()
    }
}

fun ShopHeaderItem.bindShopHeaderViewHolder(
    holder: ShopHeaderViewHolder
) {
    try {
        // A null title leaves titleTv unchanged, so a recycled holder keeps the text from the last
        // item it showed.
        title?.let {
            holder.titleTv.text = it
        }
    } catch (e: Exception) {
        if (BuildConfig.BUILD_TYPE != "production") {
            throw e
        }
        e.logNonFatalException()
    }
}

fun ShopTapAndZipTileItem.bindShopTapAndZipTile(
    holder: ShopsTapAndZipTileViewHolder,
    primaryClickSubject: PublishSubject<in ShopsTapAndZipTileAction>
) {
    try {
        holder.container.also { view ->
            val title =
                view.context.getString(R.string.tap_and_zip_shop_tile_notification_title)
            val subtitle: String
            val primaryBtnText: String
            // hasZipPay picks between the Zip Pay strings and the zm strings, while the title is
            // the same in both cases.
            if (hasZipPay) {
                subtitle = view.context
                    .getString(R.string.tap_and_zip_shop_tile_notification_subtitle)
                primaryBtnText = view.context
                    .getString(R.string.tap_and_zip_shop_tile_notification_primary_button_text)
            } else {
                subtitle = view.context
                    .getString(R.string.tap_and_zip_shop_zm_tile_notification_subtitle)
                primaryBtnText = view.context
                    .getString(R.string.tap_and_zip_shop_zm_tile_notification_primary_button_text)
            }
            holder.titleTv.text = title
            holder.bodyTv.text = subtitle
            holder.primaryButtonBtn.text = primaryBtnText
            holder.primaryButtonBtn.clicks {
                // hasZipPay is read from this item when the tap happens. As an example, true sends
                // NAVIGATE_TO_CARDS_TAB and false sends SIGN_UP_TO_ZIP.
                val action = if (hasZipPay) {
                    ShopsTapAndZipTileAction.NAVIGATE_TO_CARDS_TAB
                } else {
                    ShopsTapAndZipTileAction.SIGN_UP_TO_ZIP
                }
                primaryClickSubject.onNext(action)
            }
            holder.dismissButtonBtn.clicks {
                primaryClickSubject.onNext(ShopsTapAndZipTileAction.DISMISS)
                // DISMISS is sent before the container is hidden, so subscribers get the action
                // while the tile is still visible.
                holder.container.isVisible = false
            }
        }
    } catch (e: Exception) {
        if (BuildConfig.BUILD_TYPE != "production") {
            throw e
        }
        e.logNonFatalException()
    }
}
