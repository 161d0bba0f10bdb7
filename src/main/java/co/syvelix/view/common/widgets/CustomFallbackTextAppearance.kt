/*
 * Gives a text appearance a fallback font looked up as a font resource named after its font family
 * file plus "_fallback", resolved in the app's own package through the application context. With
 * no family set, no such resource, or a null font from ResourcesCompat, the parent's fallback is
 * used.
 */
package co.syvelix.view.common.widgets

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import co.syvelix.ZipApp
import co.syvelix.lib.materialtextappearance.TextAppearance

class CustomFallbackTextAppearance(context: Context, id: Int) : TextAppearance(context, id) {

    override fun getFallbackFont(): Typeface {

        val androidContext = ZipApp.context

        return fontFamily?.let {

            // Font resource named after the font family file, with a "_fallback" suffix
            val fallbackName = it.substringAfterLast('/').substringBefore('.') + "_fallback"

            // getIdentifier returns 0 when no resource matches, which the takeIf turns into null.
            androidContext.resources.getIdentifier(fallbackName, "font", "co.syvelix")
                .takeIf { fontId -> fontId != 0 }
                ?.let { fontId ->
                    ResourcesCompat.getFont(androidContext, fontId)
                }
        } ?: super.getFallbackFont()
    }
}
