/*
 * Builds the map screen's whole view tree in code and keeps references to its parts so callers can
 * show, hide and fill them later. createView must run first: it sets every lateinit view field
 * while building a drawer layout. That layout holds the map area, two bottom sheets (a store list
 * and a merchant detail card) and a category filter panel on the end side. Each constraint layout
 * adds all its children first, then clones itself into a constraint set, connects the children and
 * applies the set back. setMapBottomSheetTitle later reads those fields to switch the list sheet's
 * title row between data, error and empty states, and records whether a cluster list is shown.
 */
package co.syvelix.view.map

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.util.autoSizeMinPercent
import co.syvelix.util.backgroundColorAttr
import co.syvelix.util.colorAttr
import co.syvelix.util.iconResource
import co.syvelix.view.base.globalTopWindowInset
import co.syvelix.view.common.theme.Body1
import co.syvelix.view.common.theme.Body1Medium
import co.syvelix.view.common.theme.Headline
import co.syvelix.view.common.theme.HeadlineRegular
import co.syvelix.view.common.theme.Title4
import co.syvelix.view.common.theme.Title5
import co.syvelix.view.common.widgets.AnkoAppCompatViews
import co.syvelix.view.common.widgets.AnkoMaterialComponents
import co.syvelix.view.common.widgets.BottomSheetLayout
import co.syvelix.view.common.widgets.DividerView
import co.syvelix.view.settings.constraintLayoutParams
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.detaches
import com.uber.autodispose.AutoDispose
import com.wang.avi.Indicator
import com.wang.avi.indicators.BallPulseIndicator
import cz.alrenex.ankoconstraintlayout._ConstraintSet
import cz.alrenex.ankoconstraintlayout.barrierBottom
import cz.alrenex.ankoconstraintlayout.barrierStart
import cz.alrenex.ankoconstraintlayout.barrierTop
import cz.alrenex.ankoconstraintlayout.constraintLayout
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.attr
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.custom.customView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.sp
import org.jetbrains.anko.space
import org.jetbrains.anko.support.v4.drawerLayout
import org.jetbrains.anko.textResource
import org.jetbrains.anko.withAlpha
import kotlin.math.roundToInt

class MapUiImpl : MapUi {

    /**
     * Reads theme attributes through ui and its context, so it needs a themed context. The
     * returned root is the drawer layout, and by the time this returns, loadingIcon and every view
     * field below have been set.
     */
    override fun createView(ui: AnkoContext<MapActivity>): View {
        // A boolean theme attribute resolves with data 0 for false, so a dark theme takes
        // colorOnSurface and a light one colorSecondary. The same colour tints the search-area
        // button's text and icon, so they match the loading dots.
        val loadingDotIconColorAttr = if (ui.ctx.attr(R.attr.isLightTheme).data == 0) {
            R.attr.colorOnSurface
        } else {
            R.attr.colorSecondary
        }
        // Created before the tree and kept in a field, so it exists only once createView has run.
        // Its 28dp square bounds match the search-area button's 28dp icon size.
        loadingIcon = BallPulseIndicator().apply {
            setDrawBounds(0, 0, ui.ctx.dip(28), ui.ctx.dip(28))
            color = ui.colorAttr(loadingDotIconColorAttr)
        }

        // render map item list bottom sheet background
        val mapListBackground = MaterialShapeDrawable.createWithElevationOverlay(
            ui.ctx,
            6 * ui.ctx.resources.displayMetrics.density,
        ).apply {
            // Elevation and radii are given in pixels, hence the multiplication by display
            // density. The radii run top-left, top-right, bottom-right, bottom-left, so only the
            // two top corners are rounded by 10dp, which suits a sheet resting on the bottom edge.
            shapeAppearanceModel.setCornerRadii(
                10f * ui.ctx.resources.displayMetrics.density,
                10f * ui.ctx.resources.displayMetrics.density,
                0f,
                0f,
            )
            // The fill comes from the theme's surface colour. This exact drawable becomes the list
            // sheet's background, and a mutated copy becomes the merchant sheet's.
            fillColor = ColorStateList.valueOf(ui.ctx.colorAttr(R.attr.colorSurface))
        }

        return with(ui) {
            drawerLayout {
                // Assigned before any child is built, so the field points at the same root this
                // method returns.
                drawerContainer = this
                constraintLayout {
                    id = R.id.mapActivityRoot

                    // Both sizes are matchConstraint, so the map area gets its size only from the
                    // connection to all four parent edges in the root constraint set near the end.
                    frameLayout {
                        id = R.id.mapContainer
                    }.lparams(width = matchConstraint, height = matchConstraint).also {
                        mapContainer = it
                    }

                    ankoView(
                        AnkoMaterialComponents.EXTENDED_FLOATING_ACTION_BUTTON,
                        R.style.WidgetOverlay_Zip_Button_ExtendedFloatingAction_SearchThisArea,
                    ) {
                        id = R.id.mapSearchAreaBtn
                        textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                        gravity = Gravity.CENTER

                        val tintColor = colorAttr(loadingDotIconColorAttr)
                        // The alpha is the high-emphasis attribute scaled to 0..255, rounded and
                        // clamped. For example, an attribute of 0.87 gives 221.85, which rounds to
                        // 222.
                        setTextColor(
                            ColorStateList.valueOf(
                                tintColor.withAlpha(
                                    (attr(R.attr.alphaEmphasisHigh).float * 255).roundToInt().coerceIn(0, 255),
                                ),
                            ),
                        )
                        iconTint = ColorStateList.valueOf(colorAttr(loadingDotIconColorAttr))
                        // The ripple uses the primary colour at half alpha: 0.5 × 255 = 127.5,
                        // which roundToInt takes up to 128.
                        rippleColor = ColorStateList.valueOf(
                            colorAttr(R.attr.colorPrimary).withAlpha(
                                (0.5f * 255).roundToInt().coerceIn(0, 255),
                            ),
                        )
                        iconSize = dip(28)
                        setText(R.string.mapSearchAreaBtnLabel)
                    }.lparams(width = wrapContent, height = dip(48)).also {
                        searchAreaBtn = it
                    }

                    // Starts GONE, so the list sheet appears only once a caller shows it. The
                    // local layout reference lets nested lambdas reach this sheet after the
                    // receiver has switched to inner views.
                    customView<BottomSheetLayout> {
                        id = R.id.mapBottomSheetListContainer
                        visibility = android.view.View.GONE
                        val layout = this
                        halfwayProgress = 0.491f
                        // Uses the same dimension as the guideline's end offset and the base of
                        // the search button's bottom margin, so the three stay in step.
                        collapsedHeight = dimen(R.dimen.mapStoreListSmallHeight)
                        background = mapListBackground
                        // Copies the drawable's elevation onto the view, so the view's shadow and
                        // the overlay tint use the same value.
                        elevation = mapListBackground.elevation
                        constraintLayout {
                            id = R.id.mapBottomSheetListCl

                            constraintLayout {
                                id = R.id.mapBottomSheetTitleCl
                                // The subscription ends when the title row first detaches:
                                // detaches().take(1).ignoreElements() completes on that first
                                // detach, and AutoDispose treats the completion as the end of
                                // scope.
                                clicks()
                                    .`as`(AutoDispose.autoDisposable<Unit>(detaches().take(1).ignoreElements()))
                                    .subscribe {
                                        // tapping the title bar opens or closes the store list
                                        layout.toggle()
                                    }

                                val dragIndicator = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                                    id = R.id.mapBottomSheetDragIndicator
                                    ImageViewCompat.setImageTintList(
                                        this,
                                        AppCompatResources.getColorStateList(context, R.color.indicator_text_color),
                                    )
                                    setImageResource(R.drawable.drag_indicator)
                                }
                                ankoView({ Title4.textViewFactory(it) }, 0) {
                                    id = R.id.mapBottomSheetTitleTv
                                    val autoSizeRange = 17..22
                                    // The sp values are already converted to pixels, so the unit
                                    // passed is COMPLEX_UNIT_PX. The text shrinks in 1px steps
                                    // from 22sp down to 17sp to fit its single line.
                                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                                        this,
                                        sp(autoSizeRange.first),
                                        sp(autoSizeRange.last),
                                        1,
                                        TypedValue.COMPLEX_UNIT_PX,
                                    )
                                    maxLines = 1
                                    gravity = Gravity.CENTER_VERTICAL
                                    setText(R.string.stores_map_title_stores_near_me)
                                }.lparams(width = matchConstraint, height = matchConstraint).also {
                                    titleTv = it
                                }

                                ankoView({ Body1.textViewFactory(it) }, 0) {
                                    id = R.id.mapBottomSheetResultCountTv
                                    visibility = android.view.View.GONE
                                    gravity = Gravity.CENTER_VERTICAL
                                    setTextColor(
                                        AppCompatResources.getColorStateList(
                                            context,
                                            R.color.text_on_background_emphasis_high,
                                        ),
                                    )
                                }.lparams(width = matchConstraint, height = wrapContent).also {
                                    resultCountTv = it
                                }

                                // The field is typed TextView but holds this MaterialButton. The
                                // button shares its spot with the cluster close button, and
                                // setMapBottomSheetTitle never makes both VISIBLE at once.
                                ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Text) {
                                    id = R.id.clearCategoryFilterTV
                                    val tintColor = colorAttr(R.attr.colorSecondary)
                                    setTextColor(
                                        ColorStateList.valueOf(
                                            tintColor.withAlpha(
                                                (attr(R.attr.alphaEmphasisHigh).float * 255).roundToInt().coerceIn(0, 255),
                                            ),
                                        ),
                                    )
                                    visibility = View.GONE
                                    setText(R.string.stores_map_title_clear_category_filter)
                                }.also {
                                    this@MapUiImpl.clearCategoryFilterTV = it
                                }

                                ankoView(
                                    AnkoMaterialComponents.MATERIAL_BUTTON,
                                    R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton,
                                ) {
                                    id = R.id.clusterStoreListCloseButton
                                    visibility = View.GONE
                                    padding = dip(8)
                                    iconResource = R.drawable.ic_close
                                }.also {
                                    this@MapUiImpl.clusterStoreListCloseButton = it
                                }

                                // These barriers read clusterStoreListCloseButton and
                                // clearCategoryFilterTV, so both fields must already be assigned
                                // above. Together they bound the strip the two buttons span, and
                                // the title is fitted to that strip.
                                val titleTopBarrier =
                                    barrierTop(
                                        clusterStoreListCloseButton,
                                        clearCategoryFilterTV,
                                    ) {
                                        id = View.generateViewId()
                                    }

                                val titleBottomBarrier =
                                    barrierBottom(
                                        clusterStoreListCloseButton,
                                        clearCategoryFilterTV,
                                    ) {
                                        id = View.generateViewId()
                                    }

                                val titleStartBarrier =
                                    barrierStart(
                                        clusterStoreListCloseButton,
                                        clearCategoryFilterTV,
                                    ) {
                                        id = View.generateViewId()
                                    }

                                // Apply all the constraints
                                _ConstraintSet().apply {
                                    // Cloning copies the layout's current children, so it must
                                    // come after every view of this row is added. applyTo must
                                    // come last, after all connections, or the connections never
                                    // reach the layout.
                                    clone(this@constraintLayout)
                                    dragIndicator.connect(
                                        SideSideViewIdMargin(TOPS, parentId, dip(10)),
                                        SideSideViewId(HORIZONTAL, parentId),
                                    )

                                    // The title's height is matchConstraint, so its vertical
                                    // extent is exactly the band between the top and bottom
                                    // barriers. Its width runs from 16dp off the start up to the
                                    // barriers' start edge.
                                    titleTv.connect(
                                        SideSideView(SideSide(TOP, BOTTOM), titleTopBarrier),
                                        SideSideView(SideSide(BOTTOM, TOP), titleBottomBarrier),
                                        SideSideView(SideSide(END, START), titleStartBarrier),
                                        SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                    )

                                    // Both buttons get identical constraints: 6dp below the drag
                                    // indicator and 8dp from the end. They occupy the same spot,
                                    // and visibility alone decides which one shows.
                                    clearCategoryFilterTV.connect(
                                        SideSideViewMargin(SideSide(TOP, BOTTOM), dragIndicator, dip(6)),
                                        SideSideViewIdMargin(ENDS, parentId, dip(8)),
                                    )

                                    // Centred vertically on the title, 16dp from the end. No start
                                    // edge is given here, so it sits in the title row rather than
                                    // below it.
                                    resultCountTv.connect(
                                        SideSideView(VERTICAL, titleTv),
                                        SideSideViewIdMargin(ENDS, parentId, dip(16)),
                                    )

                                    clusterStoreListCloseButton.connect(
                                        SideSideViewMargin(SideSide(TOP, BOTTOM), dragIndicator, dip(6)),
                                        SideSideViewIdMargin(ENDS, parentId, dip(8)),
                                    )
                                    applyTo(this@constraintLayout)
                                }
                            }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT).also {
                                mapBottomSheetTitleCl = it
                            }

                            constraintLayout {
                                // Hidden until a caller shows it. setMapBottomSheetTitle changes
                                // only its inner text, never its visibility.
                                id = R.id.mapCardEmptyState
                                visibility = View.GONE
                                ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                                    id = R.id.mapCardEmptyStateTV
                                    setText(R.string.stores_map_content_empty)
                                }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT).also {
                                    mapCardEmptyStateTV = it
                                }

                                _ConstraintSet().apply {
                                    clone(this@constraintLayout)
                                    mapCardEmptyStateTV.connect(
                                        SideSideViewIdMargin(HORIZONTAL, parentId, dip(16)),
                                        SideSideViewId(TOPS, parentId),
                                    )
                                    applyTo(this@constraintLayout)
                                }
                            }.lparams(width = matchConstraint, height = ViewGroup.LayoutParams.WRAP_CONTENT).also {
                                mapCardEmptyState = it
                            }

                            // Starts GONE with a transparent background so the sheet's drawable
                            // shows through. It is handed to the sheet via setChildScrollableView.
                            // setMapBottomSheetTitle reads its adapter for the cluster count.
                            recyclerView {
                                id = R.id.mapItemRv
                                visibility = View.GONE
                                backgroundColor = Color.TRANSPARENT
                                layoutManager = LinearLayoutManager(context)
                                addItemDecoration(PaddedDividerItemDecoration(context))
                                layout.setChildScrollableView(this)
                            }.lparams(width = matchConstraint, height = matchConstraint).also {
                                mapItemRv = it
                            }

                            // children is a lazy sequence over the three views just added: the
                            // title row, the empty state and the list. first() would throw on an
                            // empty sequence, which the three views present here rule out.
                            val listChildren = children
                            _ConstraintSet().apply {
                                clone(this@constraintLayout)
                                // stack the children one below the other
                                listChildren
                                    .filter { it !is Barrier }
                                    .apply {
                                        first().connect(
                                            SideSideViewId(TOPS, parentId),
                                            SideSideViewId(HORIZONTAL, parentId),
                                        )
                                        // windowed(2, 1) yields only full pairs, here (title row,
                                        // empty state) and (empty state, list), so each view's top
                                        // is tied to the bottom of the one before it. While the
                                        // empty state is GONE, ConstraintLayout collapses it to a
                                        // point, so the list follows the title row directly.
                                        windowed(size = 2, step = 1).forEach {
                                            val upperView = it[0]
                                            val lowerView = it[1]
                                            lowerView.connect(
                                                SideSideView(SideSide(TOP, BOTTOM), upperView),
                                                SideSideViewId(HORIZONTAL, parentId),
                                            )
                                        }
                                    }

                                // Its top comes from the stacking above and its bottom is on the
                                // parent, so the matchConstraint list takes whatever height is
                                // left.
                                mapItemRv.connect(
                                    SideSideViewId(BOTTOMS, parentId),
                                )
                                applyTo(this@constraintLayout)
                            }
                        }.lparams(width = matchParent, height = matchParent) {
                            topMargin = dip(5)
                        }.also {
                            mapBottomSheetListCl = it
                        }
                    }.lparams(width = matchConstraint, height = matchConstraint).also {
                        mapBottomSheetListContainer = it
                    }

                    // Unlike the list sheet, this sheet is not set to GONE here.
                    customView<BottomSheetLayout> {
                        id = R.id.merchantDetailContainer
                        halfwayDisabled = true
                        // newDrawable().mutate() gives this sheet its own copy, so state changes
                        // on it leave the list sheet's background alone. If constantState is null,
                        // the sheet gets no background.
                        background = mapListBackground.constantState?.newDrawable()?.mutate()
                        elevation = mapListBackground.elevation
                        constraintLayout {
                            clipChildren = false

                            // Reuses the list sheet's id R.id.mapBottomSheetDragIndicator. Each
                            // constraint set below clones only its own layout's children, so the
                            // two do not mix there.
                            val dragIndicator = ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                                id = R.id.mapBottomSheetDragIndicator
                                ImageViewCompat.setImageTintList(
                                    this,
                                    AppCompatResources.getColorStateList(context, R.color.indicator_text_color),
                                )
                                setImageResource(R.drawable.drag_indicator)
                            }

                            ankoView({ Title5.textViewFactory(it) }, 0) {
                                id = R.id.merchantTitleTV
                                autoSizeMinPercent = 0.7f
                                maxLines = 1
                                gravity = Gravity.CENTER_VERTICAL
                                textAlignment = View.TEXT_ALIGNMENT_GRAVITY
                            }.lparams(width = matchConstraint, height = matchConstraint).also {
                                merchantTitleTV = it
                            }

                            ankoView(
                                AnkoMaterialComponents.MATERIAL_BUTTON,
                                R.style.WidgetOverlay_Zip_Button_Text_FakeImageButton,
                            ) {
                                id = R.id.merchantDetailCloseButton
                                iconResource = R.drawable.ic_close
                            }.also {
                                merchantDetailCloseButton = it
                            }

                            ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                                id = R.id.merchantDistanceTV
                            }.lparams(width = matchConstraint, height = wrapContent).also {
                                distanceTV = it
                            }

                            ankoView({ Body1Medium.textViewFactory(it) }, 0) {
                                compoundDrawablePadding = dip(8)
                                id = R.id.merchantCategoryTV
                                gravity = Gravity.CENTER_VERTICAL
                            }.lparams(width = matchConstraint, height = wrapContent).also {
                                categoryTV = it
                            }

                            // Kept only as a local, since it is needed here solely as the anchor
                            // for the address text's top.
                            val locationTitleTv = ankoView({ Headline.textViewFactory(it) }, 0) {
                                id = R.id.merchantLocationTitleTV
                                setText(R.string.stores_map_address_title)
                            }.lparams(width = matchConstraint, height = wrapContent)

                            // Height is matchConstraint, so the address fills the space from 4dp
                            // under its heading down to the website button's top, at most two
                            // lines.
                            ankoView({ HeadlineRegular.textViewFactory(it) }, 0) {
                                id = R.id.merchantLocationInfoTv
                                maxLines = 2
                                setLineSpacing(0f, 0.9f)
                                autoSizeMinPercent = 0.8f
                            }.lparams(width = matchConstraint, height = matchConstraint).also {
                                locationTV = it
                            }

                            // A 75dp square card; the image inside fills it and is centre-cropped.
                            val storeCard = ankoView(
                                AnkoMaterialComponents.MATERIAL_CARD_VIEW,
                                R.style.WidgetOverlay_Zip_CardView_ImageWrapping,
                            ) {
                                id = R.id.merchantStoreCard
                                ankoView(AnkoAppCompatViews.IMAGE_VIEW, 0) {
                                    id = R.id.merchantStoreIV
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                }.lparams(width = matchParent, height = matchParent).also {
                                    storeIV = it
                                }
                            }.lparams(dip(75), dip(75))

                            ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Outlined_Map) {
                                setText(R.string.stores_map_button_website)
                                id = R.id.websiteButton
                                iconResource = R.drawable.ic_link
                            }.lparams(width = matchConstraint, height = dip(42)).also {
                                websiteButton = it
                            }

                            // An 8dp-wide spacer between the two buttons; its height follows its
                            // vertical parent constraints. Its visibility matters for the
                            // directions button's gone margin below.
                            space {
                                id = R.id.buttonSpace
                            }.lparams(width = dip(8), height = matchConstraint).also {
                                buttonSpace = it
                            }

                            ankoView(AnkoMaterialComponents.MATERIAL_BUTTON, R.style.WidgetOverlay_Zip_Button_Unelevated_Map) {
                                setText(R.string.stores_map_button_directions)
                                id = R.id.directionsButton
                                iconResource = R.drawable.ic_location_small
                            }.lparams(width = matchConstraint, height = dip(42)).also {
                                directionsButton = it
                            }

                            _ConstraintSet().apply {
                                clone(this@constraintLayout)
                                dragIndicator.connect(
                                    SideSideViewIdMargin(TOPS, parentId, dip(10)),
                                    SideSideViewId(HORIZONTAL, parentId),
                                )

                                // Centred vertically on the close button and stretched from 16dp
                                // off the start to 9dp before that button. Both sizes are
                                // matchConstraint, so the text's height follows the close button.
                                merchantTitleTV.connect(
                                    SideSideView(VERTICAL, merchantDetailCloseButton),
                                    SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                    SideSideViewMargin(SideSide(END, START), merchantDetailCloseButton, dip(9)),
                                )

                                merchantDetailCloseButton.connect(
                                    SideSideViewMargin(SideSide(TOP, BOTTOM), dragIndicator, dip(3)),
                                    SideSideViewIdMargin(ENDS, parentId, dip(8)),
                                )

                                distanceTV.connect(
                                    SideSideViewMargin(SideSide(TOP, BOTTOM), merchantTitleTV, dip(6)),
                                    SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                )

                                // Sits on the same line as the distance, starting right at its end
                                // edge.
                                categoryTV.connect(
                                    SideSideView(VERTICAL, distanceTV),
                                    SideSideView(SideSide(START, END), distanceTV),
                                )

                                locationTitleTv.connect(
                                    SideSideViewMargin(SideSide(TOP, BOTTOM), categoryTV, dip(18)),
                                    SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                )

                                // Bounded on all four sides: 4dp under its heading, 16dp off the
                                // start, 16dp before the store card, and down to the website
                                // button's top.
                                locationTV.connect(
                                    SideSideViewMargin(SideSide(TOP, BOTTOM), locationTitleTv, dip(4)),
                                    SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                    SideSideViewMargin(SideSide(END, START), storeCard, dip(16)),
                                    SideSideView(SideSide(BOTTOM, TOP), websiteButton),
                                )

                                // Its top is on the category line and its bottom on the directions
                                // button, so the card is centred in that gap, 16dp from the end.
                                storeCard.connect(
                                    SideSideView(SideSide(TOP, BOTTOM), categoryTV),
                                    SideSideView(SideSide(BOTTOM, TOP), directionsButton),
                                    SideSideViewIdMargin(ENDS, parentId, dip(16)),
                                )

                                // The website button, the spacer and the directions button link
                                // end to start in both directions, forming a horizontal chain.
                                // Both buttons are matchConstraint wide, so they split the row
                                // left after the 8dp spacer and the 16dp side margins.
                                websiteButton.connect(
                                    SideSideViewIdMargin(BOTTOMS, parentId, dip(20)),
                                    SideSideViewIdMargin(STARTS, parentId, dip(16)),
                                    SideSideView(SideSide(END, START), buttonSpace),
                                )

                                buttonSpace.connect(
                                    SideSideView(SideSide(START, END), websiteButton),
                                    SideSideView(SideSide(END, START), directionsButton),
                                    SideSideViewId(VERTICAL, parentId),
                                )

                                // A gone margin takes effect only while the target of that edge is
                                // GONE. Here that target is buttonSpace: once it is hidden, the
                                // directions button keeps 16dp on its start side.
                                setGoneMargin(
                                    directionsButton.connect(
                                        SideSideViewIdMargin(BOTTOMS, parentId, dip(20)),
                                        SideSideViewIdMargin(ENDS, parentId, dip(16)),
                                        SideSideView(SideSide(START, END), buttonSpace),
                                    ).id,
                                    START,
                                    dip(16),
                                )
                                applyTo(this@constraintLayout)
                            }
                        }.lparams(width = matchParent, height = matchParent) {
                            topMargin = dip(5)
                        }.also {
                            merchantDetailContainer = it
                        }
                    }.lparams(width = matchConstraint, height = dimen(R.dimen.mapStoreMerchantDetailHeight)).also {
                        // This field is the sheet itself; merchantDetailContainer, set just above,
                        // is the constraint layout inside it.
                        storeDetailBottomSheetContainer = it
                    }

                    // Where the map stops showing above the collapsed store list.
                    ankoView({ Guideline(it) }, 0) {
                        id = View.generateViewId()
                    }.lparams {
                        orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                        // guideEnd counts from the parent's bottom edge, so the guideline sits
                        // exactly one collapsed-list height above the bottom. No view in this
                        // method is constrained to it.
                        guideEnd = dimen(R.dimen.mapStoreListSmallHeight)
                    }.also {
                        mapBottomGuideline = it
                    }

                    _ConstraintSet().apply {
                        clone(this@constraintLayout)
                        mapContainer.connect(
                            SideSideViewId(ALL, parentId),
                        )
                        // The bottom margin is the collapsed list height plus a gap, so the button
                        // floats above the collapsed sheet. For example, values of 120px and 16px
                        // put its bottom 136px above the root's bottom.
                        searchAreaBtn.connect(
                            SideSideViewIdMargin(
                                BOTTOMS,
                                parentId,
                                dimen(R.dimen.mapStoreListSmallHeight) + dimen(R.dimen.mapSearchBtnMarginBottom),
                            ),
                            SideSideViewId(HORIZONTAL, parentId),
                        )
                        // globalTopWindowInset is read once, here, so the fully expanded list
                        // sheet stops 56dp below that inset. A later change of the inset does not
                        // reach this constraint.
                        mapBottomSheetListContainer.connect(
                            SideSideViewId(HORIZONTAL, parentId),
                            SideSideViewIdMargin(TOPS, parentId, globalTopWindowInset + dip(56)),
                            SideSideViewId(BOTTOMS, parentId),
                        )
                        // Only the sides and bottom are pinned; the height is the fixed
                        // merchant-detail dimension, so the sheet rests on the bottom edge.
                        storeDetailBottomSheetContainer.connect(
                            SideSideViewId(HORIZONTAL, parentId),
                            SideSideViewId(BOTTOMS, parentId),
                        )
                        applyTo(this@constraintLayout)
                    }
                }

                // The drawer layout's second child. The END gravity set at the end of this block
                // makes DrawerLayout treat it as the drawer that slides in from the end edge.
                constraintLayout {
                    backgroundColorAttr = android.R.attr.colorBackground
                    val fullCategoryFilterTitleTV = ankoView({ Title4.textViewFactory(it) }, 0) {
                        id = R.id.fullCategoryFilterTitleTV
                        setText(R.string.stores_map_title_category_filter)
                    }

                    val dividerView = customView<DividerView> {
                        id = View.generateViewId()
                        layoutParams = this@constraintLayout.constraintLayoutParams(height = dip(1))
                    }

                    recyclerView {
                        id = R.id.fullCategoryFilterRV
                        background = MaterialShapeDrawable.createWithElevationOverlay(
                            context,
                            4f,
                        )
                        layoutManager = LinearLayoutManager(context)
                        addItemDecoration(PaddedDividerItemDecoration(context))
                    }.lparams(width = matchConstraint, height = matchConstraint).also {
                        mapCategoryDrawerRv = it
                    }

                    _ConstraintSet().apply {
                        clone(this@constraintLayout)
                        // Like the list sheet, the top margin adds the top window inset as read at
                        // build time, here plus 20dp.
                        fullCategoryFilterTitleTV.connect(
                            SideSideViewIdMargin(TOPS, parentId, dip(20) + globalTopWindowInset),
                            SideSideViewIdMargin(STARTS, parentId, dip(16)),
                        )
                        // A 1dp divider stretched across the full width, 20dp under the title. The
                        // filter list below starts at its bottom.
                        dividerView.connect(
                            SideSideViewMargin(SideSide(TOP, BOTTOM), fullCategoryFilterTitleTV, dip(20)),
                            SideSideViewId(HORIZONTAL, parentId),
                        )
                        // Pinned under the divider and to the parent's sides and bottom, so the
                        // matchConstraint list fills the rest of the panel.
                        mapCategoryDrawerRv.connect(
                            SideSideViewId(HORIZONTAL, parentId),
                            SideSideView(SideSide(TOP, BOTTOM), dividerView),
                            SideSideViewId(BOTTOMS, parentId),
                        )
                        applyTo(this@constraintLayout)
                    }

                    // Set inside the init block, before the view is attached, so these params
                    // apply in place of any default. The width comes from the drawer-width
                    // dimension.
                    layoutParams = DrawerLayout.LayoutParams(
                        dimen(R.dimen.mapStoreCategoryFilterDrawerWidth),
                        matchParent,
                    ).apply {
                        gravity = GravityCompat.END
                    }
                }.also {
                    fullCategoryFilterContainer = it
                }
            }
        }
    }

    /**
     * Picks one of three states in priority order: data beats error, and error beats empty, so a
     * call with hasData and hasError both true shows data. The receiver supplies only resources
     * and context; every view touched is a field of this class, so createView must have run.
     */
    override fun ConstraintLayout.setMapBottomSheetTitle(
        hasData: Boolean,
        atBottom: Boolean,
        isCluster: Boolean,
        hasError: Boolean,
        selectedCategory: CategoryIcon?,
    ) {
        val categoryWasSelected = selectedCategory != null
        // Recorded before the branches. It is true only with data and a cluster, so any error or
        // empty call resets it to false.
        isClusterShown = hasData && isCluster
        when {
            hasData -> {
                titleTv.text = if (isCluster) {
                    // A cluster title joins the current adapter's item count, the category name if
                    // there is one, and a fixed word. For example, 3 items with a category named
                    // Cafe gives "3 Cafe Stores", and with no category "3 Stores". A null or
                    // non-MapItemAdapter adapter counts as 0, so the adapter should hold the
                    // cluster's items before this call.
                    listOfNotNull(
                        mapItemRv.adapter?.let { it as? MapItemAdapter }?.storeItemData?.size ?: 0,
                        selectedCategory?.name,
                        "Stores",
                    ).joinToString(separator = " ")
                } else if (categoryWasSelected) {
                    // Not null here, because categoryWasSelected was just checked.
                    selectedCategory!!.name
                } else {
                    resources.getString(R.string.stores_map_title_stores_near_me)
                }
                // The count shows only for a plain list with no cluster or category. INVISIBLE
                // rather than GONE keeps its space in the row.
                resultCountTv.visibility = if (isCluster || categoryWasSelected) View.INVISIBLE else View.VISIBLE
                // Visible only outside clusters, while the close button below shows only for
                // clusters, so the two never overlap visibly.
                clearCategoryFilterTV.visibility = if (!isCluster && categoryWasSelected) View.VISIBLE else View.INVISIBLE
                // Adds 8dp of bottom padding only when atBottom. Neither other branch touches it,
                // so it keeps the value from the last data call.
                mapBottomSheetTitleCl.bottomPadding = if (atBottom) {
                    context.dip(8)
                } else {
                    0
                }
                // Set to GONE here but INVISIBLE in the other branches. An INVISIBLE view keeps
                // its size in the layout, while a GONE one is removed from it.
                clusterStoreListCloseButton.visibility = if (isCluster) View.VISIBLE else View.GONE
            }
            // Swaps the title and empty-state text to error wording. It changes neither the empty
            // state's nor the list's visibility.
            hasError -> {
                titleTv.textResource = R.string.error_state_generic_title
                mapCardEmptyStateTV.textResource = R.string.stores_map_content_error
                resultCountTv.visibility = View.INVISIBLE
                clusterStoreListCloseButton.visibility = View.INVISIBLE
                clearCategoryFilterTV.visibility = View.INVISIBLE
            }
            else -> {
                // Without data or error, the title falls back to the category name, or to the
                // generic empty-state title when no category is set.
                titleTv.text = if (categoryWasSelected) {
                    selectedCategory!!.name
                } else {
                    context.getString(R.string.stores_map_title_empty_state)
                }
                // The empty message names the category case separately, so a filtered empty result
                // reads differently from a plain one.
                mapCardEmptyStateTV.textResource =
                    if (categoryWasSelected) R.string.stores_map_content_empty_with_category else R.string.stores_map_content_empty
                resultCountTv.visibility = View.INVISIBLE
                clusterStoreListCloseButton.visibility = View.INVISIBLE
                // Clearing the filter stays available in the empty state whenever a category is
                // set, so the user can leave an empty filtered result.
                clearCategoryFilterTV.visibility = if (categoryWasSelected) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * Set in createView; reading this or any lateinit field below before that call throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var loadingIcon: Indicator

    override lateinit var mapContainer: FrameLayout

    /**
     * The root returned by createView.
     */
    override lateinit var drawerContainer: DrawerLayout

    override lateinit var fullCategoryFilterContainer: ConstraintLayout

    override lateinit var mapBottomSheetListContainer: BottomSheetLayout

    /**
     * The constraint layout inside the list sheet that stacks the title row, the empty state and
     * the list. mapBottomSheetListContainer is the sheet itself.
     */
    override lateinit var mapBottomSheetListCl: ConstraintLayout

    override lateinit var mapBottomSheetTitleCl: ConstraintLayout

    override lateinit var titleTv: TextView

    override lateinit var resultCountTv: TextView

    /**
     * Holds the clear-filter MaterialButton, typed here only as TextView.
     */
    override lateinit var clearCategoryFilterTV: TextView

    override lateinit var clusterStoreListCloseButton: MaterialButton

    override lateinit var mapCardEmptyState: ConstraintLayout

    override lateinit var mapCardEmptyStateTV: TextView

    override lateinit var searchAreaBtn: ExtendedFloatingActionButton

    override lateinit var mapItemRv: RecyclerView

    override lateinit var storeDetailBottomSheetContainer: BottomSheetLayout

    /**
     * The constraint layout inside the merchant sheet. storeDetailBottomSheetContainer is the
     * sheet itself.
     */
    override lateinit var merchantDetailContainer: ConstraintLayout

    override lateinit var distanceTV: TextView

    override lateinit var categoryTV: TextView

    override lateinit var locationTV: TextView

    override lateinit var merchantTitleTV: TextView

    override lateinit var merchantDetailCloseButton: MaterialButton

    override lateinit var storeIV: ImageView

    override lateinit var directionsButton: MaterialButton

    override lateinit var websiteButton: MaterialButton

    /**
     * Its visibility decides whether the directions button's 16dp gone margin applies.
     */
    override lateinit var buttonSpace: Space

    override lateinit var mapCategoryDrawerRv: RecyclerView

    override lateinit var mapBottomGuideline: Guideline

    /**
     * Starts as an empty list; createView does not assign it.
     */
    override var categoryIcons: List<CategoryIcon> = emptyList()

    /**
     * Written only by setMapBottomSheetTitle; the private setter leaves it read-only outside this
     * class.
     */
    override var isClusterShown: Boolean = false
        private set
}
