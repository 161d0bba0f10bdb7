/*
 * True once scrollY strictly exceeds the global top window inset; with an inset of 72, scrollY 72
 * is false and 73 is true.
 */
package co.syvelix.view.home.overview

import co.syvelix.view.base.globalTopWindowInset

import com.jakewharton.rxbinding3.view.ViewScrollChangeEvent

import io.reactivex.functions.Function

internal object ScrolledBelowTopInset : Function<ViewScrollChangeEvent, Boolean> {
    override fun apply(event: ViewScrollChangeEvent): Boolean =
            event.scrollY > globalTopWindowInset
}
