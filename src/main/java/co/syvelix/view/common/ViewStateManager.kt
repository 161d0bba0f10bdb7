/*
 * Declares a deprecated callback that applies a bare view state to a screen.
 */
package co.syvelix.view.common

@Deprecated(
    "Should migrate to ViewStateManager2 since " +
        "app version 1.3.1"
)
interface ViewStateManager {

    fun setupViewState(viewState: ViewState)

}
