/*
 * Fetches the customer record by logging a debug message and then delegating to the customer API's
 * suspend call.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.data.model.api.Customer

internal object CustomerRepository : AbstractRepository() {
    suspend fun getCustomer(): Customer {
        logger.debug("Fetching customer data ...")
        return apiModule.customerApi.getCustomer()
    }
}
