/*
 * A function object taking a TextView that leaves it entirely unchanged.
 */
package co.syvelix.view.common.theme

import android.widget.TextView

object TextStyleTitle4Action4 : (TextView) -> Unit {
    override fun invoke(textView: TextView) {
        // no-op
    }
}
