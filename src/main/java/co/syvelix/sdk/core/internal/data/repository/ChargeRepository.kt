/*
 * Creates a charge through the current flow's charge API, forwarding the caller's idempotency key
 * unchanged with the request and returning the API's response as is.
 */
package co.syvelix.sdk.core.internal.data.repository

import co.syvelix.sdk.core.internal.data.model.api.CreateChargeRequest
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeResponse

internal object ChargeRepository : AbstractRepository() {
    suspend fun createCharge(
        request: CreateChargeRequest,
        idempotencyKey: String
    ): CreateChargeResponse {
        logger.debug("Creating a charge request ...")

        return apiModule.chargeApi.createCharge(
            idempotencyKey,
            request,
        )
    }
}
