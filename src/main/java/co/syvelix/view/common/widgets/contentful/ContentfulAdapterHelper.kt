/*
 * Turns contentful tile models into bound card views for recycler lists. Factory functions build
 * each tile's Anko UI inside its holder. Extension functions on each tile type then fill that UI,
 * load its image through Picasso at a size computed from the screen width, and pass clicks to
 * RxJava subjects supplied by the caller. The sizing helpers start from the display width, minus
 * fixed dip padding in most cases, so the size requested from Picasso matches the card's layout.
 * Each binder runs its work inside safe, which casts the container and logs an exception instead
 * of crashing. Clicks that open a detail screen emit the tile together with view/transition-name
 * pairs for a shared-element transition, so those names must be set before the click.
 */
package co.syvelix.view.common.widgets.contentful

import android.content.ContextWrapper
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair as AndroidPair
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams

import co.syvelix.R
import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.discovery.DiscoveryTile
import co.syvelix.data.model.service.contentful.discovery.LargeExternalTile
import co.syvelix.data.model.service.contentful.discovery.MediumTile
import co.syvelix.data.model.service.contentful.discovery.NativeTile
import co.syvelix.data.model.service.contentful.discovery.TextLayout
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.GridViewItem
import co.syvelix.data.model.service.contentful.explore.GridViewTile
import co.syvelix.data.model.service.contentful.explore.ListViewTile
import co.syvelix.data.model.service.contentful.explore.MapTile
import co.syvelix.util.backgroundTintColorInt
import co.syvelix.util.logNonFatalException
import co.syvelix.util.optimizedConfig
import co.syvelix.util.TouchEventInterceptor
import co.syvelix.util.setMargins
import co.syvelix.util.strokeColorInt
import co.syvelix.util.unwrap
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.shop.home.explore.GridItemAdapter
import co.syvelix.view.shop.home.explore.ListItemAdapter

import com.google.android.material.card.MaterialCardView
import com.jakewharton.rxbinding3.view.clicks
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import io.reactivex.subjects.PublishSubject

import kotlin.Pair
import kotlin.math.roundToInt

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

/**
 * Fixed at "production" in this file, so the rethrow branch in safe is never taken and each
 * exception is logged and swallowed.
 */
private const val BUILD_FLAVOR = "production"

// Runs the block with the receiver cast to T; outside production builds failures are rethrown, otherwise logged.
private inline fun <reified T> View.safe(block: T.() -> Unit) {
    // A failed cast is caught here too, so a container of the wrong type skips the whole block; a
    // throw partway through leaves the earlier steps of the block applied.
    try {
        (this as T).block()
    } catch (e: Exception) {
        if (BUILD_FLAVOR != "production") {
            throw e
        }
        logNonFatalException(e)
    }
}

/**
 * Pixel width of a card. The subtraction belongs only to the else branch of the padding
 * expression, so horizontalMargin is ignored for explore cards and shrinks the padding otherwise.
 * On a 1080px screen at density 3, explore gives 1080 - 120 = 960, non-explore with margin 0 gives
 * 1080 - 96 = 984, and with margin 24 it gives 1080 - 72 = 1008.
 */
fun View.contentfulCardWidth(isExplore: Boolean = false, isFullScreen: Boolean = false, horizontalMargin: Int = 0): Int =
    if (isFullScreen) {
        resources.displayMetrics.widthPixels
    } else {
        val horizontalPadding = if (isExplore) context.dip(40) else context.dip(32) - horizontalMargin
        resources.displayMetrics.widthPixels-horizontalPadding
    }

/**
 * Pixel height of a card, chosen in this order: full screen scales the discoverCardHeight
 * dimension by the screen-to-card width ratio; non-explore without useRatio returns that dimension
 * unchanged; otherwise it is the non-full-screen width times widthPortion, truncated. widthPortion
 * only matters in the last case.
 */
fun View.contentfulCardHeight(
    isExplore: Boolean = true,
    isFullScreen: Boolean = false,
    widthPortion: Double = 1.0,
    useRatio: Boolean = false
): Int =
    when {
        isFullScreen ->  {
            // With the 960px explore card from above the ratio is 1080 / 960 = 1.125, so a 400px
            // dimension becomes 450px after rounding.
            val ratio = resources.displayMetrics.widthPixels.toFloat()/ contentfulCardWidth(isExplore)
            (context.dimen(R.dimen.discoverCardHeight) * ratio).roundToInt()
        }
        !isExplore && !useRatio -> context.dimen(R.dimen.discoverCardHeight)
        else -> (contentfulCardWidth(isExplore, false) * widthPortion).toInt()
    }

/**
 * Rounds rather than truncates, unlike the last branch of contentfulCardHeight; a 960px explore
 * card with heightPortion 0.5 gives 480.
 */
fun View.contentfulCardWithRatio(isExplore: Boolean, heightPortion: Double = 1.0): Int =
    (contentfulCardWidth(isExplore, false) * heightPortion).roundToInt()

/**
 * Side of a square grid cell, with a margin between and around the columns, so column + 1 margins
 * in all. With 1080px, two columns and a 24px margin, (1080 - 72) / 2 = 504; integer division
 * drops any remainder and a column of 0 throws ArithmeticException.
 */
fun View.gridItemSideLength(column: Int = 2, horizontalMargin: Int = 0): Int =
    (resources.displayMetrics.widthPixels - ((column + 1) * horizontalMargin)) / column

/**
 * Each factory builds the UI from the parent's context with the parent as owner, then wraps it in
 * the holder type that the matching bind function below expects.
 */
fun createDiscoveryLargeTileViewHolder(parent: ViewGroup): LargeTileViewHolder =
    LargeTileViewHolder(DiscoveryLargeTileViewUiImpl(AnkoContext.createReusable(parent.context, parent, false)))

fun createExploreLargeTileViewHolder(parent: ViewGroup): LargeTileViewHolder =
    LargeTileViewHolder(ExploreLargeTileViewUiImpl(AnkoContext.createReusable(parent.context, parent, false)))

fun createExploreMapTileViewHolder(parent: ViewGroup): MapTileViewHolder =
    MapTileViewHolder(MapTileViewUiImpl(AnkoContext.createReusable(parent.context, parent, false)))

fun createMediumTileViewHolder(parent: ViewGroup): MediumTileViewHolder =
    MediumTileViewHolder(MediumTileViewUiImpl(AnkoContext.createReusable(parent.context, parent, false)))

/**
 * The content type is handed to the carousel UI, so this one factory serves carousel sections of
 * any type.
 */
fun createCarouselSectionViewHolder(parent: ViewGroup, type: ContentModelType): CarouselSectionViewHolder =
    CarouselSectionViewHolder(CarouselSectionViewUIImpl(AnkoContext.createReusable(parent.context, parent, false), type))

fun createGridViewViewHolder(parent: ViewGroup): GridViewViewHolder =
    GridViewViewHolder(GridViewTileUIImpl(AnkoContext.createReusable(parent.context, parent, false)))

fun createListViewViewHolder(parent: ViewGroup): ListViewViewHolder =
    ListViewViewHolder(ListViewTileUIImpl(AnkoContext.createReusable(parent.context, parent, false), false))

/**
 * The holder is passed both as the UI to fill and as the Picasso Target for the background image.
 * Transition names are reset on each bind and read back inside the click handler, so the emitted
 * pairs carry the names of the tile currently bound.
 */
fun NativeTile.bindNativeTileViewHolder(
    holder: LargeTileViewHolder,
    nativeTileClicks: PublishSubject<Pair<NativeTile, Array<AndroidPair<View, String>>>>,
    isExplore: Boolean = false
) = holder.run {
    val tile = this@bindNativeTileViewHolder

    tile.renderDiscoveryTileUI(holder, holder, isExplore = isExplore)

    container.safe<MaterialCardView> {
        // Prefixing with the tile id keeps names distinct when several tiles are on screen; tile
        // id "x1" gives "bg_x1", "category_x1", "head_line_x1" and "tag_line_x1".
        ViewCompat.setTransitionName(imageIv, "bg_".plus(tile.id))
        ViewCompat.setTransitionName(categoryTV, "category_".plus(tile.id))
        ViewCompat.setTransitionName(headLineTV, "head_line_".plus(tile.id))
        ViewCompat.setTransitionName(tagLineTV, "tag_line_".plus(tile.id))

        isClickable = true
        setOnClickListener {
            val sharedElements = arrayOf(
                AndroidPair.create<View, String>(imageIv, ViewCompat.getTransitionName(imageIv)),
                AndroidPair.create<View, String>(categoryTV, ViewCompat.getTransitionName(categoryTV)),
                AndroidPair.create<View, String>(headLineTV, ViewCompat.getTransitionName(headLineTV)),
                AndroidPair.create<View, String>(tagLineTV, ViewCompat.getTransitionName(tagLineTV))
            )
            // Subscribers receive the tile plus four view/name pairs for the shared-element
            // transition.
            nativeTileClicks.onNext(Pair(tile, sharedElements))
        }
    }
}

/**
 * When isExplore is false, contentfulCardHeight returns the fixed discoverCardHeight dimension, so
 * widthPortion only changes the image height for explore tiles; the click emits the tile alone,
 * without shared elements.
 */
fun LargeExternalTile.bindLargeExternalTileViewHolder(
    holder: LargeTileViewHolder,
    largeExternalTileClicks: PublishSubject<in LargeExternalTile>,
    isExplore: Boolean = false,
    widthPortion: Double = 1.25
) = holder.run {
    val tile = this@bindLargeExternalTileViewHolder

    // Height is widthPortion of the card width, 1.25 unless given. For a 960px card that is 1200px.
    tile.renderDiscoveryTileUI(holder, holder, isExplore = isExplore, widthPortion = widthPortion)

    container.safe<MaterialCardView> {
        setOnClickListener { largeExternalTileClicks.onNext(tile) }
    }
}

/**
 * Sizes and loads the background image into target, then applies text layout, texts, headline
 * margin and colours to holder. It sets no click listener; the bind functions above add that.
 */
fun DiscoveryTile.renderDiscoveryTileUI(
    holder: LargeTileViewUi<out ViewGroup>,
    target: Target,
    isExplore: Boolean = false,
    isFullScreen: Boolean = false,
    widthPortion: Double = 1.0
) {
    val tile = this

    holder.container.safe<MaterialCardView> {
        // With a new URL and the DEFAULT layout, the inner branch yields null and the elvis falls
        // back to featuredImageURL; with a new URL and any other layout the new URL is used;
        // without a new URL the old one is used.
        val imageUrl = if (tile.featuredImageNewURL != null) {
            if (tile.textLayout == TextLayout.DEFAULT) {
                null
            } else {
                tile.featuredImageNewURL
            }
        } else {
            tile.featuredImageURL
        } ?: tile.featuredImageURL
        // Both sizes use the same flags; with widthPortion 1.0 an explore tile on a 1080px screen
        // at density 3 requests 960 x 960.
        val width = contentfulCardWidth(isExplore, isFullScreen)
        val height = contentfulCardHeight(isExplore, isFullScreen, widthPortion)

        Picasso.get().load(imageUrl).optimizedConfig(
            width,
            height
        ).into(target)

        holder.applyTextLayout(tile.textLayout)

        holder.categoryTV.text = tile.category
        holder.headLineTV.text = tile.headLine
        holder.tagLineTV.text = tile.tagLine

        holder.headLineTV.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // TOP sets the headline's top margin, every other layout its bottom margin; the gap is
            // 24dp without a tagline and 8dp with one, which is 72px or 24px at density 3.
            val prop = when (tile.textLayout) {
                TextLayout.TOP -> this::topMargin
                else -> this::bottomMargin
            }

            prop.set(
                if (tile.tagLine == null) {
                    context.dip(24)
                } else {
                    context.dip(8)
                }
            )
        }

        tile.headlineFontColour?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            // Color.parseColor throws IllegalArgumentException for a malformed string such as one
            // without a leading '#'; the null then leaves the current colour in place.
            val fontColour = try {
                Color.parseColor(colour)
            } catch (e: Exception) {
                null
            }
            fontColour?.let {
                holder.headLineTV.textColor = it
            }
        }

        // Tagline and category colours follow the same rule: a null or unparseable value leaves
        // the text view's colour as it was.
        tile.taglineFontColour?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            val fontColour = try {
                Color.parseColor(colour)
            } catch (e: Exception) {
                null
            }
            fontColour?.let {
                holder.tagLineTV.textColor = it
            }
        }

        tile.categoryFontColour?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            val fontColour = try {
                Color.parseColor(colour)
            } catch (e: Exception) {
                null
            }
            fontColour?.let {
                holder.categoryTV.textColor = it
            }
        }
    }
}

/**
 * Medium cards are always made clickable and emit the tile itself; isExplore only decides whether
 * the extra margins are set.
 */
fun MediumTile.bindMediumTileViewHolder(
    holder: MediumTileViewHolder,
    tileClickSubject: PublishSubject<in MediumTile>,
    isExplore: Boolean = true
) {
    val tile = this

    holder.run {
        container.safe<MaterialCardView> {
            // Width uses the non-explore padding, while the height call defaults isExplore to true
            // and so multiplies the explore width by MEDIUM_CARD_CONTENT_RATIO; at 1080px and
            // density 3 that is 984px wide against 960 times the ratio high.
            val widthPx = contentfulCardWidth()
            val heightPx = contentfulCardHeight(widthPortion = MEDIUM_CARD_CONTENT_RATIO, useRatio = true)

            if (!isExplore) {
                holder.container.setMargins(0, 8, 0, 8)
            }

            strokeWidth = context.dip(2)
            setStrokeColor(ContextCompat.getColor(context, R.color.zipLightGrey5))

            // A null enableShadow counts as false, so the default elevation is used only when it
            // is explicitly true.
            if (tile.enableShadow != true) {
                holder.container.elevation = 0f
            } else {
                holder.container.elevation = resources.getDimension(R.dimen.cardview_default_elevation)
            }

            Picasso.get().load(tile.backgroundImageUrl)
                .optimizedConfig(widthPx, heightPx).into(holder)

            // Each text view is shown or hidden on every bind, so a recycled holder does not keep
            // the visibility left by its previous tile.
            tile.title?.let {
                holder.headLineTV.visibility = View.VISIBLE
                holder.headLineTV.text = it
            } ?: run {
                holder.headLineTV.visibility = View.GONE
            }

            tile.copy?.let {
                holder.tagLineTV.visibility = View.VISIBLE
                holder.tagLineTV.text = it
            } ?: run {
                holder.tagLineTV.visibility = View.GONE
            }

            tile.linkText?.let {
                holder.categoryTV.visibility = View.VISIBLE
                holder.categoryTV.text = it
            } ?: run {
                holder.categoryTV.visibility = View.GONE
            }

            // Called without arguments, whereas the map tile passes the tile's own gravities.
            holder.run { innerContainer.setTextGravity() }

            // As in the discovery tile, a null or unparseable colour string leaves the text colour
            // unchanged.
            tile.titleColor?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let {
                    holder.headLineTV.textColor = it
                }
            }

            tile.copyColour?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let {
                    holder.tagLineTV.textColor = it
                }
            }

            tile.linkColour?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let {
                    holder.categoryTV.textColor = it
                }
            }

            isClickable = true
            setOnClickListener { tileClickSubject.onNext(tile) }
        }
    }
}

/**
 * Map tiles use the non-explore width and the mapTileHeight dimension for the image request, and
 * they emit the tile itself on click.
 */
fun MapTile.bindMapTileViewHolder(
    holder: MapTileViewHolder,
    mapTileClicks: PublishSubject<in MapTile>
) {
    val tile = this

    holder.run {
        container.safe<MaterialCardView> {
            val widthPx = contentfulCardWidth()
            val heightPx = context.dimen(R.dimen.mapTileHeight)

            Picasso.get().load(tile.backgroundImage).optimizedConfig(widthPx, heightPx).into(holder)
            holder.headLineTV.text = tile.heading
            holder.tagLineTV.text = tile.subheading
            // The tile's vertical and horizontal gravity place heading and subheading inside the
            // card.
            holder.run { innerContainer.setTextGravity(tile.textVerticalGravity, tile.textHorizontalGravity) }

            tile.headingFontColor?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let {
                    holder.headLineTV.textColor = it
                }
            }

            tile.subheadingFontColor?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let {
                    holder.tagLineTV.textColor = it
                }
            }

            isClickable = true
            setOnClickListener { mapTileClicks.onNext(tile) }
        }
    }
}

/**
 * Rendering and both subjects are handed to the holder, which reports item attaches and tile
 * clicks through them.
 */
fun CarouselSection<*>.bindCarouselSectionViewHolder(
    holder: CarouselSectionViewHolder,
    itemAttachSubject: PublishSubject<in CarouselTile>,
    tileClickSubject: PublishSubject<in CarouselTile>
) {
    holder.render(this, itemAttachSubject, tileClickSubject)
}

/**
 * All colours in this binder apply only when the theme's isLightTheme attribute is non-zero, so in
 * other themes the views keep their existing colours.
 */
fun GridViewTile.bindGridViewViewHolder(
    holder: GridViewViewHolder,
    gridViewBtnClickSubject: PublishSubject<in GridViewTile>,
    gridViewItemClickSubject: PublishSubject<in GridViewItem>
) = holder.run{
    val tile = this@bindGridViewViewHolder

    container.safe<ConstraintLayout> {
        headingTV.text = tile.heading
        subheadingTV.text = tile.subheading
        // Hidden first so a recycled holder whose last tile had a button loses it when this tile
        // has none; null and empty text both leave it hidden.
        ctaButton.visibility = View.GONE
        ctaButton.takeIf { !tile.buttonText.isNullOrEmpty() }?.let { btn ->
            btn.visibility = View.VISIBLE
            btn.text = tile.buttonText
            // Each bind makes a new clicks subscription and stores it in clicksDisposable.
            clicksDisposable = btn.clicks().subscribe {
                gridViewBtnClickSubject.onNext(tile)
            }

            // Text, fill and outline colours each need a light theme and a parseable string;
            // otherwise the button keeps its current styling.
            tile.buttonTextFontColor?.let { colour ->
                val isLightTheme = btn.context.attr(R.attr.isLightTheme).data != 0
                if (isLightTheme) {
                    val fontColour = try {
                        Color.parseColor(colour)
                    } catch (e: Exception) {
                        null
                    }
                    fontColour?.let { btn.textColor = it }
                }
            }

            tile.buttonFillColor?.let { colour ->
                val isLightTheme = btn.context.attr(R.attr.isLightTheme).data != 0
                if (isLightTheme) {
                    val fillColour = try {
                        Color.parseColor(colour)
                    } catch (e: Exception) {
                        null
                    }
                    fillColour?.let { btn.backgroundTintColorInt = it }
                }
            }

            tile.buttonOutlineColor?.let { colour ->
                val isLightTheme = btn.context.attr(R.attr.isLightTheme).data != 0
                if (isLightTheme) {
                    val outlineColour = try {
                        Color.parseColor(colour)
                    } catch (e: Exception) {
                        null
                    }
                    outlineColour?.let { btn.strokeColorInt = it }
                }
            }
        }

        // The adapter is replaced when there are items. A null or empty list clears the
        // previous adapter.
        tile.gridItems?.takeIf { it.isNotEmpty() }?.let { gridItems ->
            gridItemRV.adapter = GridItemAdapter(gridViewItemClickSubject).apply {
                // A new adapter is built on each bind with the item click subject, so item taps
                // reach the caller.
                this.gridItems = gridItems
            }
        } ?: run {
            gridItemRV.adapter = null
        }

        // Heading and subheading colours also need a light theme and a parseable string; otherwise
        // they stay unchanged.
        tile.headingFontColor?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            if (isLightTheme) {
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let { headingTV.textColor = it }
            }
        }

        tile.subheadingFontColor?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            if (isLightTheme) {
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let { subheadingTV.textColor = it }
            }
        }
    }
}

/**
 * Rendering runs first because it assigns the transition names that the shared-element map below
 * is keyed by.
 */
fun ListViewTile.bindListViewViewHolder(
    holder: ListViewViewHolder,
    listViewTileClickSubject: PublishSubject<Pair<ListViewTile, Array<AndroidPair<View, String>>>>
) = holder.run {
    val tile = this@bindListViewViewHolder

    tile.renderListViewTileUI(holder)

    container.safe<MaterialCardView> {
        // Cleared before refilling so entries from the previously bound tile do not linger; views
        // that share a transition name collapse into one map entry.
        holder.sharedElements.clear()
        holder.sharedElementViews.forEach {
            holder.sharedElements[it.transitionName] = it
        }

        // first throws if no view has a transition name, and safe then catches it, which also
        // skips the click listener and touch interceptor. At most four items reach the adapter,
        // even when the tile has more.
        tile.listItems?.takeIf { it.isNotEmpty() }?.let { listItems ->
            listItemRV.adapter = ListItemAdapter(
                parentTransitionName = holder.sharedElementViews.first { it.transitionName != null }.transitionName,
                sharedElements = holder.sharedElements
            ).apply {
                this.listItems = listItems.take(4)
            }
        } ?: run {
            listItemRV.adapter = null
        }

        // Pairs are built at click time from the map, so they reflect the latest bind; each pair
        // is view first, then its name.
        setOnClickListener {
            val sharedElements = arrayOf<AndroidPair<View, String>>(
                *holder.sharedElements
                    .map {
                        AndroidPair(it.value, it.key)
                    }.toTypedArray()
            )
            listViewTileClickSubject.onNext(Pair(tile, sharedElements))
        }

        // Answers true for every event whatever its action, so listLinearLayout intercepts every
        // touch event passed to it.
        holder.listLinearLayout.touchEventInterceptor = object : TouchEventInterceptor {
            override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
                return true
            }
        }
    }

}

/**
 * Sets texts, transition names and light-theme colours; the list view binder calls it first and
 * then adds the adapter and click wiring.
 */
fun ListViewTile.renderListViewTileUI(holder: ListViewTileUI) = holder.run {
    val tile = this@renderListViewTileUI

    holder.container.safe<MaterialCardView> {
        headingTV.text = tile.heading
        subheadingTV.text = tile.subheading
        tagTV.text = tile.tag

        sharedElementViews.forEach {
            // Names join the view id and tile id, so view id 12 on tile "t7" gives
            // "share_element_transition_12_t7" and each view on each tile gets its own name.
            it.transitionName = "share_element_transition_".plus(it.id).plus("_").plus(tile.id)
        }

        // Tag, heading and subheading colours apply only in a light theme and only when the string
        // parses; otherwise the text keeps its colour.
        tile.tagFontColor?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            if (isLightTheme) {
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let { holder.tagTV.textColor = it }
            }
        }

        tile.headingFontColor?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            if (isLightTheme) {
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let { holder.headingTV.textColor = it }
            }
        }

        tile.subheadingFontColor?.let { colour ->
            val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
            if (isLightTheme) {
                val fontColour = try {
                    Color.parseColor(colour)
                } catch (e: Exception) {
                    null
                }
                fontColour?.let { holder.subheadingTV.textColor = it }
            }
        }

        // The card background comes from the tile and is set only when the resolved activity's
        // theme is light. If the context is neither an AbstractActivity nor a ContextWrapper, the
        // cast throws, safe logs it, and the background and footer button stay unstyled.
        val cardBackgroundColor = tile.cardBackgroundColor
        // The theme is resolved from the hosting activity, unwrapping the context if needed.
        val activity = context as? AbstractActivity ?: (context as ContextWrapper).unwrap()
        val isLightTheme = activity.attr(R.attr.isLightTheme).data != 0
        if (isLightTheme) {
            holder.container.backgroundColor = cardBackgroundColor
        }

        // When footerBtn is null the button steps are skipped; otherwise its text is set even when
        // buttonText is null.
        footerBtn?.apply {
            this.text = tile.buttonText

            // Text, fill and outline colours each need a light theme and a parseable string, as in
            // the grid tile.
            tile.buttonTextFontColor?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                if (isLightTheme) {
                    val fontColour = try {
                        Color.parseColor(colour)
                    } catch (e: Exception) {
                        null
                    }
                    fontColour?.let { this.textColor = it }
                }
            }

            tile.buttonFillColor?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                if (isLightTheme) {
                    val fillColour = try {
                        Color.parseColor(colour)
                    } catch (e: Exception) {
                        null
                    }
                    fillColour?.let { this.backgroundTintColorInt = it }
                }
            }

            tile.buttonOutlineColor?.let { colour ->
                val isLightTheme = context.attr(R.attr.isLightTheme).data != 0
                if (isLightTheme) {
                    val outlineColour = try {
                        Color.parseColor(colour)
                    } catch (e: Exception) {
                        null
                    }
                    outlineColour?.let { this.strokeColorInt = it }
                }
            }
        }
    }
}
