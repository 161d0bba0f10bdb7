package co.syvelix.view.common.theme

import android.content.Context
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import co.syvelix.view.common.widgets.TextAnnotationSpannableFactory

/**
 * A themeRes of 0 means the view uses the caller's context unwrapped.
 */
sealed class TextStyle(
    open val lineHeightRes: Int,
    open val textAppearanceRes: Int,
    open val themeRes: Int = 0,
) {
    open fun textViewFactory(ctx: Context): TextView {
        // Wrapping applies the overlay to this one view, not to the caller's context.
        val context = if (themeRes != 0) ContextThemeWrapper(ctx, themeRes) else ctx
        return AppCompatTextView(context).apply {
            // Every view built here gets the annotation spannable factory, with or without an
            // overlay.
            spannableFactory = TextAnnotationSpannableFactory(this)
            setStyle(this, this@TextStyle)
        }
    }
}
