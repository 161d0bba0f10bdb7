/*
 * Builds Google Maps marker icons for branch clusters and single branches by drawing onto mutable
 * copies of two SVG marker bases: a small one for unselected markers and a large one for selected
 * markers. Cluster icons get a count label drawn by one shared auto-sizing TextView and are cached
 * per count. Item icons paint the category SVG in white inside a bounding rect and are cached by
 * name. Unmatched or null categories fall back to a lazily built default icon. Every size is
 * multiplied by display density, so the pixel values scale with the screen.
 */
package co.syvelix.view.map.cluster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import co.syvelix.R
import co.syvelix.data.model.service.CategoryIcon
import co.syvelix.lib.googlemapsclustering.Cluster
import co.syvelix.lib.googlemapsclustering.IconGenerator
import co.syvelix.util.ZipLogger
import co.syvelix.view.common.theme.Body2
import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class ZipIconGenerator(private val ctx: Context, private val categoryIcons: List<CategoryIcon>) :
    IconGenerator<BranchClusterItem>, ZipLogger {

    /**
     * Caches keyed by the cluster's item count. There are two arrays because the same count yields
     * a different bitmap when selected.
     */
    private val clusterIcons = SparseArray<BitmapDescriptor>()
    private val selectedClusterIcons = SparseArray<BitmapDescriptor>()
    /**
     * Keyed by category name, with "_selected" appended for the large variant, for example "Food"
     * and "Food_selected".
     */
    private val iconsMap: MutableMap<String, BitmapDescriptor> = mutableMapOf()

    /**
     * Pixel position of the count label within the marker. At density 2 the small label lands at
     * (12, 14).
     */
    private val smallTextOffsetLeft = 6f * ctx.resources.displayMetrics.density
    private val smallTextOffsetTop = 7f * ctx.resources.displayMetrics.density
    private val largeTextOffsetLeft = 12f * ctx.resources.displayMetrics.density
    private val largeTextOffsetTop = 13f * ctx.resources.displayMetrics.density
    /**
     * Square area the category glyph is fitted into. Small is 28-7 = 21dp wide and 29-8 = 21dp
     * tall, matching smallIconDimen; large is 36dp, matching largeIconDimen.
     */
    private val smallIconBoundingRect = RectF().apply {
        left = 7f * ctx.resources.displayMetrics.density
        right = 28f * ctx.resources.displayMetrics.density
        top = 8f * ctx.resources.displayMetrics.density
        bottom = 29f * ctx.resources.displayMetrics.density
    }
    private val largeIconBoundingRect = RectF().apply {
        left = 12f * ctx.resources.displayMetrics.density
        right = 48f * ctx.resources.displayMetrics.density
        top = 13f * ctx.resources.displayMetrics.density
        bottom = 49f * ctx.resources.displayMetrics.density
    }
    private val smallIconWidth = ctx.dip(35)
    private val smallIconHeight = ctx.dip(42)
    private val largeIconWidth = ctx.dip(60)
    private val largeIconHeight = ctx.dip(79)
    private val smallTextDimen = ctx.dip(23)
    private val smallIconDimen = 21f * ctx.resources.displayMetrics.density
    private val largeTextDimen = ctx.dip(38)
    private val largeIconDimen = 36f * ctx.resources.displayMetrics.density
    /**
     * EXACTLY forces the label view to the square text size regardless of how long the text is.
     */
    private val unSelectedClusterTextMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(
            smallTextDimen,
            View.MeasureSpec.EXACTLY
        )
    private val selectedClusterTextMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(
            largeTextDimen,
            View.MeasureSpec.EXACTLY
        )

    /**
     * Rendered once on first access. The SVG document size is set to the bitmap size so the marker
     * fills it.
     */
    private val unselectedIconBase by lazy {
        val bitmap = Bitmap.createBitmap(
            smallIconWidth,
            smallIconHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val svg = SVG.getFromResource(ctx, R.raw.ic_map_marker_unselected_base)
        svg.documentWidth = smallIconWidth.toFloat()
        svg.documentHeight = smallIconHeight.toFloat()
        svg.renderToCanvas(canvas)
        bitmap
    }

    private val selectedIconBase by lazy {
        val bitmap = Bitmap.createBitmap(
            largeIconWidth,
            largeIconHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val svg = SVG.getFromResource(ctx, R.raw.ic_map_marker_selected_base)
        svg.documentWidth = largeIconWidth.toFloat()
        svg.documentHeight = largeIconHeight.toFloat()
        svg.renderToCanvas(canvas)
        bitmap
    }

    /**
     * Returns a mutable copy so drawing labels or glyphs never alters the shared cached base.
     */
    private fun getIconBitmap(): Bitmap = unselectedIconBase.copy(Bitmap.Config.ARGB_8888, true)

    private fun getSelectedIconBitmap(): Bitmap = selectedIconBase.copy(Bitmap.Config.ARGB_8888, true)

    // Shared view used to render the cluster count onto marker bitmaps
    private val clusterText: TextView =
        Body2.textViewFactory(ctx).apply {
            setTextColor(Color.WHITE)
            // Initial auto-size range only; createClusterIcon replaces it on every call.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                sp(10),
                sp(16),
                1,
                TypedValue.COMPLEX_UNIT_PX
            )
            includeFontPadding = false
            gravity = Gravity.CENTER
        }

    /**
     * Cache lookup by count, building and storing on a miss. For example, an unselected cluster of
     * 7 reads clusterIcons[7].
     */
    override fun getClusterIcon(cluster: Cluster<BranchClusterItem>, isSelection: Boolean): BitmapDescriptor {
        val count = cluster.items.count()
        return (if (isSelection) selectedClusterIcons else clusterIcons).get(count)
            ?: createClusterIcon(count, isSelection)
    }

    /**
     * The merchant's top category name selects the glyph; a null name goes straight to the default
     * icon.
     */
    override fun getClusterItemIcon(clusterItem: BranchClusterItem, isSelection: Boolean): BitmapDescriptor =
        clusterItem.merchant.topCategory?.let { topCat ->
            createClusterItemIcon(topCat, isSelection)
        } ?: getDefaultIcon(isSelection)

    private fun createClusterIcon(count: Int, isSelected: Boolean = false): BitmapDescriptor {
        val icon = if (isSelected) getSelectedIconBitmap() else getIconBitmap()
        val textDimen = if (isSelected) largeTextDimen else smallTextDimen
        val spec = if (isSelected) selectedClusterTextMeasureSpec else unSelectedClusterTextMeasureSpec
        val offsetLeft = if (isSelected) largeTextOffsetLeft else smallTextOffsetLeft
        val offsetTop = if (isSelected) largeTextOffsetTop else smallTextOffsetTop

        // The one shared view is reconfigured per call. It needs measure and layout before draw,
        // otherwise it has zero size and draws nothing.
        clusterText.apply {
            text = getSizeText(count)
            letterSpacing = if (isSelected) -0.03125F else -0.01875F
            // Bounds are in sp, converted to px by sp(), with a 1 px auto-size step.
            val range = if (isSelected) 13..25 else 4..16
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                sp(range.first),
                sp(range.last),
                1,
                TypedValue.COMPLEX_UNIT_PX
            )
            measure(spec, spec)
            layout(0, 0, textDimen, textDimen)
            layoutParams = ViewGroup.LayoutParams(textDimen, textDimen)
        }

        // The label is drawn into its own textDimen-square bitmap, then composited at the offsets
        // onto the marker copy.
        val bitmap = Bitmap.createBitmap(
            textDimen,
            textDimen,
            Bitmap.Config.ARGB_8888)
        val textCanvas = Canvas(bitmap)
        clusterText.draw(textCanvas)

        val canvas = Canvas(icon)
        canvas.drawBitmap(bitmap, offsetLeft, offsetTop, null)

        // Stored under the exact count. Counts 51 and 52 therefore get separate entries even
        // though both read "50+".
        val roundBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(icon)
        (if (isSelected) selectedClusterIcons else clusterIcons).put(count, roundBitmapDescriptor)
        return roundBitmapDescriptor
    }

    private fun createClusterItemIcon(name: String, isSelected: Boolean = false): BitmapDescriptor {
        val (bitmap, docDimen, bndRect) = getSvgIconSpecs(isSelected)
        // The first category with a matching name wins. No match, or a match with a null svg,
        // falls through to the default icon.
        categoryIcons.firstOrNull { it.name == name }?.let { categoryIcon ->
            val key = categoryIcon.name + if (isSelected) "_selected" else ""
            // The return inside the lambda exits createClusterItemIcon itself, handing back the
            // cached descriptor.
            iconsMap[key]?.let { cachedDescriptor -> return cachedDescriptor }
            categoryIcon.svg?.also { svg ->
                val canvas = Canvas(bitmap)
                svg.documentWidth = docDimen
                svg.documentHeight = docDimen
                // The render options confine drawing to the bounding rect and force white fills
                // through CSS.
                svg.renderToCanvas(canvas, getRenderOptions(bndRect))

                val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
                iconsMap[key] = descriptor
                return descriptor
            }
        }
        return getDefaultIcon(isSelected)
    }

    /**
     * Draws the generic category SVG, passing the rect directly as the viewport. No CSS is
     * applied, so the SVG keeps its own colors.
     */
    private fun createDefaultItemIcon(isSelected: Boolean = false): BitmapDescriptor {
        val (bitmap, docDimen, bndRect) = getSvgIconSpecs(isSelected)
        val canvas = Canvas(bitmap)
        val svg = SVG.getFromResource(ctx, R.raw.ic_map_category_other)
        svg.documentWidth = docDimen
        svg.documentHeight = docDimen
        svg.renderToCanvas(canvas, bndRect)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    private fun getSvgIconSpecs(isSelected: Boolean) =
        Triple(
            if (isSelected) getSelectedIconBitmap() else getIconBitmap(),
            if (isSelected) largeIconDimen else smallIconDimen,
            if (isSelected) largeIconBoundingRect else smallIconBoundingRect
        )

    /**
     * Each variant is built once on first use and then reused.
     */
    private val defaultItemIcon: BitmapDescriptor by lazy { createDefaultItemIcon() }

    private val selectedDefaultItemIcon: BitmapDescriptor by lazy { createDefaultItemIcon(true) }

    private fun getDefaultIcon(isSelected: Boolean) = if (isSelected) selectedDefaultItemIcon else defaultItemIcon

    /**
     * viewPort takes x, y, width and height, so the rect is converted to that form. The small rect
     * at density 2 gives (14, 16, 42, 42).
     */
    private fun getRenderOptions(bndRect: RectF) =
        RenderOptions()
            .viewPort(
                bndRect.left,
                bndRect.top,
                bndRect.width(),
                bndRect.height()
            )
            .css("path, polygon { fill: white; }")

    /**
     * Turns a count into the label text, capping long numbers at coarse buckets.
     */
    private fun getSizeText(count: Int): String =
        when {
            // Ranges share endpoints and when picks the first match. So 50 gives "50", 100 gives
            // "50+", 200 gives "100+", 320 gives "300+" and 500 gives "300+". Negative counts
            // reach else and show "500+".
            count in 0..50 -> count.toString()
            count in 50..100 -> "50+"
            count in 100..200 -> "100+"
            count in 200..300 -> "200+"
            count in 300..500 -> "300+"
            count > 500 -> "500+"
            else -> "500+"
        }
}
