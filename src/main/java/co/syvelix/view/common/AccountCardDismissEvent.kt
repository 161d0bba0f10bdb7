/*
 * Hides a product's limit-increase card: logs the hide, adds the product to the dismissed names in
 * user preferences and shows a confirmation snackbar.
 */
package co.syvelix.view.common

import co.syvelix.R
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment

data class AccountCardDismissEvent(val product: ProductType) : UiEvent() {

    override val action: AbstractFragment.() -> Unit = {
        logEvent(funnel = "cli", label = product.trackingName, action = "hide_notification", value = product.trackingName)
        UserPreferences.cliDismissedProductNames += product.name
        nav.messageSnackbarSubject.onNext(SnackbarMessage(R.string.limit_increase_dismiss_text))
    }
}
