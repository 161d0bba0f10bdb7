package co.syvelix.sdk.core.internal.ui.common.style

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link that keeps the text's own appearance (no link colour, no underline). Taps are ignored
 * while isEnabled is false; onClick runs with the span as receiver so it can disable itself.
 */
internal class ZipClickableSpan(
    private val onClick: ZipClickableSpan.(widget: View) -> Unit
) : ClickableSpan() {

    var isEnabled: Boolean = true

    override fun onClick(widget: View) {
        if (isEnabled) onClick.invoke(this, widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
