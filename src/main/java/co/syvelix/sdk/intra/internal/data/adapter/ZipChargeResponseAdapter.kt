/*
 * Turns the API's CreateChargeResponse into the public ZipChargeResponse. The order id and
 * optional reference come from the caller rather than from the response.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder3
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeResponse
import co.syvelix.sdk.data.model.ZipChargeResponse

internal class ZipChargeResponseAdapter private constructor(
    private val chargeResponse: CreateChargeResponse,
    private val orderId: String,
    private val reference: String?,
) : ZipModelAdapter<ZipChargeResponse> {
    override fun adapt(): ZipChargeResponse {
        return ZipChargeResponse(
            id = chargeResponse.id,
            status = chargeResponse.status?.name,
            created = chargeResponse.created,
            orderId = orderId,
            reference = reference,
        )
    }

    companion object : FactoryHolder3<ZipChargeResponseAdapter, CreateChargeResponse, String, String?>(
        ::ZipChargeResponseAdapter,
    )
}
