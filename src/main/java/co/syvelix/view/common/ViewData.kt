/*
 * Pairs a view state with an optional error for a screen.
 */
package co.syvelix.view.common

interface ViewData {
    val viewState: ViewState
    val exception: Throwable?
}
