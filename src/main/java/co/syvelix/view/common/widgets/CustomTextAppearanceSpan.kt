/*
 * A span that applies a text appearance resource, through CustomFallbackTextAppearance, to both
 * measuring and drawing. The appearance is built once per span. Both calls pass a callback that
 * does nothing, so this span does not react when a font finishes loading later.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

import co.syvelix.lib.materialtextappearance.TextAppearanceFontCallback
import co.syvelix.util.ZipLogger

class CustomTextAppearanceSpan(
    val context: Context,
    appearance: Int
) : MetricAffectingSpan(), ZipLogger {

    private val textAppearance = CustomFallbackTextAppearance(context, appearance)

    override fun updateMeasureState(textPaint: TextPaint) {
        textAppearance.updateMeasureState(context, textPaint, EmptyFontCallback)
    }

    override fun updateDrawState(tp: TextPaint) {
        textAppearance.updateDrawState(context, tp, EmptyFontCallback)
    }

    /**
     * A companion object, so every span shares the same do-nothing callback instance.
     */
    companion object EmptyFontCallback : TextAppearanceFontCallback() {
        override fun onFontRetrieved(typeface: Typeface?, fontResolvedSynchronously: Boolean) {}
        override fun onFontRetrievalFailed(reason: Int) {}
    }
}
