/*
 * When the user navigates back from the card dialog, routes the event to the fragment's
 * card-generation dismiss handling.
 */
package co.syvelix.view.shop.browser

import co.syvelix.view.base.AbstractFragment

class NavigateBackAction(val action : ShowCardDialogAction) : AbstractFragment.NavigateBackListener {
    override fun onNavigateBack() {
        action.handler.provider.fragment.handleCardGenerationDismiss()
    }
}
