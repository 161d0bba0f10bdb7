/*
 * A clickable span that, when tapped, appends the localized no-account message with a space on
 * each side to the shared SpannableStringBuilder and colors only that appended text.
 */
package co.syvelix.view.instore.v2

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import co.syvelix.R

internal class NoAccountMessageSpan(private val builder: SpannableStringBuilder,
                                    private val ui: NewInstoreEmptyStateViewUI,
                                    private val fragment: NewInStoreOverviewFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(fragment.requireContext(), R.color.zipActiveBlue))

        with(builder) {
            // Start is read before appending, so the span covers exactly the new text. A length of
            // 20 plus a 10-character message padded to 12 gives a span from 20 to 32.
            val start = builder.length
            val msg = fragment.requireContext().getString(R.string.no_account_message_instore_1)
            append(String.format(" %s ", msg))
            setSpan(colorSpan, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}
