/*
 * Builds a rectangular drawable filled by a vertical linear gradient, which is rebuilt whenever
 * the drawable is resized.
 */
package co.syvelix.view.common

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

class ShaderGradientDrawable(colors: IntArray, positions: FloatArray) : PaintDrawable() {
    init {
        shape = RectShape()
        shaderFactory = object : ShapeDrawable.ShaderFactory() {
            // Runs from top to bottom along the horizontal center, so 200x80 bounds give a line
            // from (100,0) to (100,80), with edge colors clamped beyond the positions.
            override fun resize(width: Int, height: Int): Shader {
                val intWidth = width.toFloat()
                return LinearGradient(intWidth / 2, 0f,
                    intWidth / 2, height.toFloat(), colors, positions, Shader.TileMode.CLAMP
                )
            }
        }
    }
}
