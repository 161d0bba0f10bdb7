package co.syvelix.view.referfriend.v2.adapter

import android.view.View
import android.widget.TextView
import co.syvelix.ZipApp
import co.syvelix.util.emphasiseText

fun setSubtitle(stringRes: Int, value: String, textView: TextView, view: View) {
    // Formatting the same resource with an empty argument gives the surrounding text that
    // emphasiseText receives.
    ZipApp.context.getString(stringRes, value).let { subtitle ->
        emphasiseText(textView, subtitle, view.context.getString(stringRes, ""), "rubik_medium")
    }
}
