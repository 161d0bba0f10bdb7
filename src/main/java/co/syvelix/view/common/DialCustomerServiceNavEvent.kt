/*
 * Dials the customer service number from the fragment that runs the action, first logging a
 * tracking event when the account is locked. The event carries the account and an optional
 * tracking model. The action is an extension on AbstractFragment, so startActivity and getString
 * act on whichever fragment receives it.
 */
package co.syvelix.view.common

import android.content.Intent
import android.net.Uri

import co.syvelix.R
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.home.DashboardFragment
import co.syvelix.view.home.overview.ProductOverviewFragment
import co.syvelix.view.tapandzip.management.TapAndZipCardManagementFragment

/**
 * Event to dial zip customer contact number
 *
 * The tap is only tracked when the account is locked.
 * */
data class DialCustomerServiceNavEvent(
    val account: Account,
    val trackingModel: UiEventTrackingModel? = null,
) : UiEvent() {

    /**
     * Runs with the fragment as receiver. ACTION_DIAL only opens the dialer with the number filled
     * in, so no call permission is needed.
     */
    override val action: AbstractFragment.() -> Unit = {
        if (account.isLocked) {
            // Only these three fragment types log; any other fragment skips tracking but still
            // dials.
            when (this) {
                is DashboardFragment -> logEvent(
                    label = account.productType.trackingName,
                    action = "nfd_tile",
                    section = "dashboard"
                )

                is ProductOverviewFragment -> logEvent(
                    label = account.productType.trackingName,
                    action = "nfd_tile",
                    section = "product"
                )

                is TapAndZipCardManagementFragment -> logEvent(
                    label = trackingModel?.label,
                    value = trackingModel?.value,
                    section = "cards"
                )
            }
        }

        startActivity(
            Intent(
                Intent.ACTION_DIAL,
                Uri.fromParts("tel", getString(R.string.zip_customer_service_number), null)
            )
        )
    }
}
