package co.syvelix.view.common

import co.syvelix.view.base.AbstractFragment

/**
 * [UiEvent]s that only move between screens. Declared in this package because [UiEvent] is sealed.
 */
sealed class NavigationUiEvent : UiEvent() {

    /**
     * Navigation out of the wallet screens of a product.
     */
    sealed class WalletNavigationEvent : NavigationUiEvent() {

        /**
         * Back to the base screen of the tab (the dashboard): the whole stack of the parent
         * container is popped.
         */
        object HomeNavigationEvent : WalletNavigationEvent() {
            override val action: (AbstractFragment) -> Unit = { currentFragment ->
                currentFragment.parentChildNav.popFullBackStackSubject.onNext(Unit)
            }
        }
    }
}
