/*
 * Extracts the vertical scroll offset from each scroll change event and ignores the horizontal and
 * old offsets.
 */
package co.syvelix.view.home

import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent
import io.reactivex.functions.Function

/** ViewScrollChangeEvent::scrollY as a [Function] */
object ScrollYMapper : Function<ViewScrollChangeEvent, Int> {
    override fun apply(t: ViewScrollChangeEvent): Int = t.scrollY
}
