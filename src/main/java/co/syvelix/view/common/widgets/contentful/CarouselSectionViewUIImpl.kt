/*
 * Builds one horizontal carousel row inside an Anko-built ConstraintLayout, then fills it from a
 * CarouselSection. The constructor's type decides which title style is created, if any, and how
 * the title and the list are constrained. render then uses the section's carouselType to set the
 * title's text and visibility. It also picks one adapter, passes it the tiles of the matching
 * subclass, and gives it both subjects for tile clicks and attachment. createView has to run
 * before render, and the init block makes sure of that; any exception in render is logged as
 * non-fatal rather than thrown.
 */
package co.syvelix.view.common.widgets.contentful

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.R
import co.syvelix.data.model.pojo.content.ContentModelType
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.data.model.service.contentful.explore.LargeCarouselTile
import co.syvelix.data.model.service.contentful.explore.ShopItemCarouselTile
import co.syvelix.data.model.service.contentful.explore.SmallCarouselTile
import co.syvelix.data.model.service.contentful.explore.TopStoresCarouselTile
import co.syvelix.util.backgroundColorAttr
import co.syvelix.util.logNonFatalException
import co.syvelix.view.common.theme.Subheading1
import co.syvelix.view.common.theme.Title3
import co.syvelix.view.common.widgets.recyclerview.FixedLinearSnapHelper
import co.syvelix.view.common.widgets.recyclerview.HorizontalPaddingDecoration
import co.syvelix.view.shop.home.explore.JTBDCarouselAdapter
import co.syvelix.view.shop.home.explore.LargeCarouselAdapter
import co.syvelix.view.shop.home.explore.ShopsCarouselAdapter
import co.syvelix.view.shop.home.explore.SmallCarouselAdapter
import co.syvelix.view.shop.home.explore.TopStoresCarouselAdapter

import cz.alrenex.ankoconstraintlayout.applyConstraintSet
import cz.alrenex.ankoconstraintlayout.constraintLayout

import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * The constructor's type shapes the layout once, but render reads a separate carouselType for
 * every section it shows, so the two must describe the same kind of row.
 */
class CarouselSectionViewUIImpl(
    ui: AnkoContext<ViewGroup>,
    val type: ContentModelType,
    init: ConstraintLayout.() -> Unit = {},
) : CarouselSectionViewUI {
    // createView assigns the lateinit views, so it has to run before init(container); otherwise
    // reading container would throw. The lateinit fields have no initializers, so the values set
    // here are kept even though the declarations come after this block.
    init {
        createView(ui)
        init(container)
    }

    override lateinit var carouselRV: RecyclerView

    override lateinit var container: ConstraintLayout

    // Assigned only when type is LARGE, JTBD, TOP_STORES or SHOPS carousel section; for any other
    // type it stays uninitialized, and reading it throws.
    override lateinit var titleTV: TextView

    @Suppress("LongMethod", "ComplexMethod")
    override fun createView(ui: AnkoContext<ViewGroup>): View = with(ui) {
        constraintLayout {
            container = this
            id = R.id.carouselSectionViewContainer
            backgroundColorAttr = android.R.attr.colorBackground
            // Uses RecyclerView item params, so this row is sized as a list item: full width and
            // as tall as its content.
            layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)
            // Switched off here and on the list so that tiles may draw outside their parent's
            // bounds.
            clipChildren = false

            // SMALL_CAROUSEL_SECTION and any other unlisted type get no title view at all, which
            // is why render checks whether titleTV has been initialized.
            when (type) {
                ContentModelType.LARGE_CAROUSEL_SECTION -> {
                    titleTV = ankoView(Title3::textViewFactory, 0) {
                        id = R.id.carouselSectionTitleTV
                    }.lparams(matchConstraint, wrapContent)
                }

                ContentModelType.JTBD_CAROUSEL_SECTION,
                ContentModelType.TOP_STORES_CAROUSEL_SECTION,
                ContentModelType.SHOPS_CAROUSEL_SECTION,
                -> {
                    titleTV = ankoView(Subheading1::textViewFactory, 0) {
                        id = R.id.carouselSectionTitleTV
                    }.lparams(matchConstraint, wrapContent)
                }
                else -> {
                    // ignore
                }
            }

            carouselRV = recyclerView {
                id = R.id.carouselRV
                // A horizontal, non-reversed list, so the tiles scroll sideways within the row.
                layoutManager = LinearLayoutManager(ui.ctx, LinearLayoutManager.HORIZONTAL, false)
                setHasFixedSize(false)
                isNestedScrollingEnabled = false
                isFocusable = false
                clipToPadding = false
                // With no item animator, setting a new adapter or changing items shows no change
                // animations.
                itemAnimator = null
                clipChildren = false
                addItemDecoration(HorizontalPaddingDecoration(dip(14), dip(4)))
                FixedLinearSnapHelper().attachToRecyclerView(this)
            }.lparams(matchConstraint, wrapContent)

            // The margins differ for each type. For LARGE, the title sits 36dp below the top with
            // 14dp on each side, the list starts 16dp below the title, and 36dp is left at the
            // bottom. For SMALL, with no title, the list only gets 4dp above and below. Types
            // without a branch get no constraints.
            applyConstraintSet {
                when (type) {
                    ContentModelType.LARGE_CAROUSEL_SECTION -> {
                        titleTV.connect(
                            TOPS of parentId margin dip(36),
                            HORIZONTAL of parentId margin dip(14),
                        )
                        carouselRV.connect(
                            TOP to BOTTOM of titleTV margin dip(16),
                            HORIZONTAL of parentId,
                            BOTTOMS of parentId margin dip(36),
                        )
                    }

                    ContentModelType.SMALL_CAROUSEL_SECTION -> {
                        carouselRV.connect(
                            TOPS of parentId margin dip(4),
                            HORIZONTAL of parentId,
                            BOTTOMS of parentId margin dip(4),
                        )
                    }

                    // Top stores and shops share a 28dp top margin and an 8dp gap below the title;
                    // JTBD differs only in its 20dp top margin.
                    ContentModelType.TOP_STORES_CAROUSEL_SECTION,
                    ContentModelType.SHOPS_CAROUSEL_SECTION,
                    -> {
                        titleTV.connect(
                            TOPS of parentId margin dip(28),
                            HORIZONTAL of parentId margin dip(14),
                        )
                        carouselRV.connect(
                            TOP to BOTTOM of titleTV margin dip(8),
                            HORIZONTAL of parentId,
                            BOTTOMS of parentId margin dip(20),
                        )
                    }

                    ContentModelType.JTBD_CAROUSEL_SECTION -> {
                        titleTV.connect(
                            TOPS of parentId margin dip(20),
                            HORIZONTAL of parentId margin dip(14),
                        )
                        carouselRV.connect(
                            TOP to BOTTOM of titleTV margin dip(8),
                            HORIZONTAL of parentId,
                            BOTTOMS of parentId margin dip(20),
                        )
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    // Works in three steps: set the title from the carousel type, apply the displayHeader
    // override, then build the adapter. Later steps run only if the earlier ones did not throw.
    @Suppress("NestedBlockDepth")
    final override fun render(
        data: CarouselSection<*>,
        itemAttachSubject: PublishSubject<in CarouselTile>,
        tileClickSubject: PublishSubject<in CarouselTile>,
    ): Unit = with(container) {
        try {
            // The first three branches use titleTV, so the constructor's type must be one that
            // builds a title. Otherwise the access throws and the catch below skips the rest of
            // render, including the adapter.
            when (data.carouselType) {
                ContentModelType.LARGE_CAROUSEL,
                ContentModelType.JTBD_CAROUSEL,
                ContentModelType.TOP_STORES_CAROUSEL,
                -> {
                    titleTV.apply {
                        // A null heading leaves whatever text the title already has.
                        data.heading?.let { text = it }
                        // Only top stores hides a blank title; large and JTBD keep their current
                        // visibility even when the heading is empty.
                        if (data.carouselType == ContentModelType.TOP_STORES_CAROUSEL) {
                            visibility = if (data.heading.isNullOrBlank()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        }
                    }
                }

                ContentModelType.SHOPS_CAROUSEL -> {
                    titleTV.visibility = View.GONE
                }

                else -> Unit
            }

            // Only an explicit false changes anything, and it only hides the title. Null or true
            // never makes visible a title that was hidden above. The isInitialized check covers
            // rows built with no title.
            data.displayHeader?.let {
                if (!it && this@CarouselSectionViewUIImpl::titleTV.isInitialized) {
                    titleTV.visibility = View.GONE
                }
            }
            // Null or empty carousels leave the current adapter in place.
            data.carousels?.takeIf { it.isNotEmpty() }?.let {
                // Each branch keeps only the tiles of its adapter's subclass and drops all others.
                // For example, a LARGE_CAROUSEL holding three LargeCarouselTile and one
                // SmallCarouselTile gives the adapter three items.
                carouselRV.adapter = when (data.carouselType) {
                    ContentModelType.SMALL_CAROUSEL -> {
                        SmallCarouselAdapter(
                            tileClickSubject,
                            itemAttachSubject,
                        ).apply {
                            carouselItems = it.filterIsInstance<SmallCarouselTile>()
                        }
                    }
                    ContentModelType.LARGE_CAROUSEL -> {
                        LargeCarouselAdapter(
                            tileClickSubject,
                            itemAttachSubject,
                        ).apply {
                            carouselItems = it.filterIsInstance<LargeCarouselTile>()
                        }
                    }
                    ContentModelType.JTBD_CAROUSEL -> {
                        JTBDCarouselAdapter(
                            tileClickSubject,
                            itemAttachSubject,
                        ).apply {
                            carouselItems = it.filterIsInstance<JTBDCarouselTile>()
                        }
                    }
                    ContentModelType.TOP_STORES_CAROUSEL -> {
                        TopStoresCarouselAdapter(
                            tileClickSubject,
                            itemAttachSubject,
                        ).apply {
                            carouselItems =
                                it.filterIsInstance<TopStoresCarouselTile>()
                        }
                    }
                    ContentModelType.SHOPS_CAROUSEL -> {
                        ShopsCarouselAdapter(
                            tileClickSubject,
                            itemAttachSubject,
                        ).apply {
                            carouselItems = it.filterIsInstance<ShopItemCarouselTile>()
                        }
                    }
                    else -> throw IllegalArgumentException()
                }
            }
        } catch (e: Exception) {
            // The exception is logged, not rethrown, so the row keeps whatever title and adapter
            // it had when the failure happened.
            e.logNonFatalException()
        }
    }
}
