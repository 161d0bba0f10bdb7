package co.syvelix.view.common.widgets

import android.content.Context
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.syvelix.util.getZipBrandColorInts

/**
 * Each entry is a factory taking a Context and returning a new view, so every invocation builds a
 * fresh instance.
 */
object AnkoAppCompatViews {

    val TEXT_VIEW = { ctx: Context ->
        AppCompatTextView(ctx)
    }

    val AUTO_COMPLETE_TEXT_VIEW = { ctx: Context ->
        AppCompatAutoCompleteTextView(ctx)
    }

    val MULTI_AUTO_COMPLETE_TEXT_VIEW = { ctx: Context ->
        AppCompatMultiAutoCompleteTextView(ctx)
    }

    val EDIT_TEXT = { ctx: Context ->
        AppCompatEditText(ctx)
    }

    val IMAGE_VIEW = { ctx: Context ->
        AppCompatImageView(ctx)
    }

    val SWIPE_REFRESH_LAYOUT = { ctx: Context ->
        SwipeRefreshLayout(ctx).apply {
            // set default SwipeRefreshLayout colors with Zip brand colors
            val zipBrandColorInts = getZipBrandColorInts(ctx)
            // Colors are spread into varargs as resolved color ints, not resource ids.
            setColorSchemeColors(*zipBrandColorInts)
        }

    }

}
