/*
 * Declares a callback that applies a ViewData, which carries a state plus an error, to a screen.
 */
package co.syvelix.view.common

interface ViewStateManager2<T : ViewData> {
    fun setupViewState(viewData: T)
}
