package co.syvelix.lib

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

object ThemeUtils {

    /**
     * The colour the context's theme gives [attr]; for a colour state list, its default colour.
     * 0 when the theme does not set the attribute.
     */
    @ColorInt
    fun getThemeAttrColor(context: Context, @AttrRes attr: Int): Int {
        val a = context.obtainStyledAttributes(intArrayOf(attr))
        return try {
            a.getColor(0, 0)
        } finally {
            a.recycle()
        }
    }
}
