/*
 * A span that sets one typeface for both measuring and drawing. It fakes bold or italic that the
 * paint's previous typeface had but the new typeface lacks.
 */
package co.syvelix.view.common.widgets

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        apply(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        // A paint without a typeface counts as normal style, so nothing is faked.
        val oldStyle = paint.typeface?.style ?: 0

        // Keeps the style bits of the old typeface that the new one lacks. For example, old
        // BOLD_ITALIC with new BOLD leaves ITALIC, so only the skew is applied.
        val fake = oldStyle and typeface.style.inv()

        if ((fake and Typeface.BOLD) != 0) {
            paint.isFakeBoldText = true
        }

        if ((fake and Typeface.ITALIC) != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }
}
