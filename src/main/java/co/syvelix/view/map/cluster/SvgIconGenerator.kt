/*
 * Builds a 20dp square tinted icon for a map category by rendering its SVG into a bitmap. It looks
 * first in a per-category sparse array keyed by colour, and a null category uses
 * CategoryIcon.Default.
 */
package co.syvelix.view.map.cluster

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt
import androidx.collection.SparseArrayCompat
import androidx.core.graphics.drawable.DrawableCompat

import co.syvelix.R
import co.syvelix.data.model.service.CategoryIcon

import com.caverock.androidsvg.SVG

import org.jetbrains.anko.dip

object SvgIconGenerator {
    private val iconMap: Map<CategoryIcon, SparseArrayCompat<Drawable>> =
        mutableMapOf<CategoryIcon, SparseArrayCompat<Drawable>>().withDefault { SparseArrayCompat() }

    fun getIconDrawable(ctx: Context, svgIcon: CategoryIcon?, @ColorInt color: Int): Drawable {
        // dip converts to pixels; at a density of 3 this gives a 60 by 60 bitmap.
        val iconSize = ctx.dip(20)
        val svgType = svgIcon ?: CategoryIcon.Default
        val sparseArray = iconMap.getValue(svgType)
        val drawable: Drawable = sparseArray.get(color) ?: run {
            val icon = svgType.svg ?: // Falls back to the uncategorised icon when no SVG is available
            SVG.getFromResource(ctx, R.raw.ic_map_category_other)
            val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Matching the document size to the canvas makes the SVG scale to fill the whole
            // square.
            icon.documentWidth = canvas.width.toFloat()
            icon.documentHeight = canvas.height.toFloat()
            icon.renderToCanvas(canvas)
            BitmapDrawable(ctx.resources, bitmap).also {
                DrawableCompat.setTint(it, color)
            }
        }
        // putIfAbsent leaves any existing entry for that colour in place.
        sparseArray.putIfAbsent(color, drawable)
        return drawable
    }
}
