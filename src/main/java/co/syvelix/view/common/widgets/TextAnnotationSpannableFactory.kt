/*
 * Turns annotation spans in text into styling spans for size, color, font and text appearance
 * whenever a TextView builds a Spannable through this factory. Resource names are resolved through
 * the TextView's context, which is held weakly. Loaded typefaces are cached in a map shared by
 * every instance. A resource name that cannot be found fails a !! check and throws
 * NullPointerException, so bad annotation values surface when the text is set.
 */
package co.syvelix.view.common.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.text.Annotation
import android.text.Spannable
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import co.syvelix.ZipApp
import co.syvelix.util.colorAttr
import java.lang.ref.WeakReference

class TextAnnotationSpannableFactory(textView: TextView) : Spannable.Factory() {

    /**
     * Weak so the factory set on a TextView does not keep that view alive; once it is gone, text
     * passes through unstyled.
     */
    private val textViewRef: WeakReference<TextView?> = WeakReference(textView)

    operator fun Annotation.component1(): String = key
    operator fun Annotation.component2(): String = value

    override fun newSpannable(source: CharSequence?): Spannable {
        val spannable = super.newSpannable(source)
        val textView = textViewRef.get() ?: return spannable
        val ctx = textView.context ?: return spannable
        // Each new span covers the annotation's exact range, and the annotation itself stays in
        // the text.
        for (annotation in spannable.getSpans(0, spannable.length, Annotation::class.java)) {
            val (key, value) = annotation
            val span = when (key) {
                "size" -> {
                    // "150%" gives RelativeSizeSpan(1.5), and "18" gives an 18dp AbsoluteSizeSpan
                    // because the second argument marks the size as dip; a non-numeric value
                    // throws NumberFormatException.
                    if (value.endsWith("%")) {
                        val percent = value.trimEnd('%').toFloat()
                        RelativeSizeSpan(percent / 100)
                    } else {
                        AbsoluteSizeSpan(value.toInt(), true)
                    }
                }
                "color" -> {
                    // An empty value throws here, and a first character other than ?, @ or # adds
                    // no span.
                    value[0].let {
                        when (it) {
                            '?' -> {
                                // Both "?attr/colorPrimary" and "?colorPrimary" resolve to the
                                // attribute name "colorPrimary", since the default applies when
                                // there is no slash.
                                val attrName = value.substringAfter('/', value.drop(1))
                                val attrId = ctx.resources.getIdentifier(attrName, "attr", "co.syvelix").takeIf { it != 0 }!!
                                ctx.colorAttr(attrId)
                            }
                            '@' -> {
                                // "@color/brand" looks up the color resource named "brand".
                                val colorName = value.substringAfter('/')
                                val colorId = ctx.resources.getIdentifier(colorName, "color", "co.syvelix").takeIf { it != 0 }!!
                                ContextCompat.getColor(ctx, colorId)
                            }
                            '#' -> Color.parseColor(value)
                            else -> null
                        }
                    }?.let {
                        ForegroundColorSpan(it)
                    }
                }
                "font" -> {
                    // A value of "medium" looks up the font resource rubik_medium.
                    val fontName = "rubik_$value"
                    // Only the first lookup per font name loads anything; later ones, from any
                    // factory instance, reuse the cached Typeface.
                    val typeface = typefaceCache.getOrPut(fontName) {
                        val rubikRawResId = ctx.resources.getIdentifier(fontName, "font", "co.syvelix").takeIf { it != 0 }!!
                        val font = try {
                            ResourcesCompat.getFont(ZipApp.context, rubikRawResId)
                        } catch (e: Exception) {
                            null
                        }
                        // Fall back to the "<name>_fallback" font resource when the primary one can't be loaded
                        font ?: ctx.resources.let { resources ->
                            val baseResourceName = resources.getResourceName(rubikRawResId)
                            // getResourceName returns the fully qualified name, so this lookup
                            // needs no separate type or package.
                            val fallbackFontResourceId = resources.getIdentifier("${baseResourceName}_fallback", null, null)
                            ResourcesCompat.getFont(ZipApp.context, fallbackFontResourceId)!!
                        }
                    }
                    CustomTypefaceSpan(typeface)
                }
                "textAppearance" -> {
                    // A value of "Title" maps to the style TextAppearance.Zip.Title.
                    val textAppearanceName = "TextAppearance.Zip.$value"
                    val textAppearanceId = textAppearanceName.let { resName ->
                        ctx.resources.getIdentifier(resName, "style", "co.syvelix").takeIf { it != 0 }
                    }
                    CustomTextAppearanceSpan(ctx, textAppearanceId!!)
                }
                else -> null
            }
            span?.let {
                spannable.setSpan(
                        it,
                        spannable.getSpanStart(annotation),
                        spannable.getSpanEnd(annotation),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannable
    }

    companion object {
        /**
         * Shared by all instances, and entries are never removed.
         */
        private val typefaceCache: MutableMap<String, Typeface> = mutableMapOf()
    }
}
