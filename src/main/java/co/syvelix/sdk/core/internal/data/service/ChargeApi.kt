/*
 * Declares Retrofit calls to create, capture, cancel and retrieve charges, all under the charges
 * path prefix. Only creation carries the idempotency key header.
 */
package co.syvelix.sdk.core.internal.data.service

import co.syvelix.sdk.core.internal.data.model.api.CaptureChargeRequest
import co.syvelix.sdk.core.internal.data.model.api.Charge
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeRequest
import co.syvelix.sdk.core.internal.data.model.api.CreateChargeResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * createCharge sends its id parameter under this header rather than in the body or path; unlike
 * the path prefix, this constant is public.
 */
const val IDEMPOTENCY_KEY_HEADER = "Idempotency-Key"

private const val CHARGE_API_PREFIX = "charges"

internal interface ChargeApi {

    @POST(CHARGE_API_PREFIX)
    suspend fun createCharge(
        @Header(IDEMPOTENCY_KEY_HEADER) id: String,
        @Body request: CreateChargeRequest,
    ): CreateChargeResponse

    /**
     * Capture and cancel return no body, so success shows only as the call completing; with
     * Retrofit, a non-2xx reply throws instead.
     */
    @POST("$CHARGE_API_PREFIX/{charge_id}/capture")
    suspend fun captureCharge(
        @Path("charge_id") chargeId: String,
        @Body request: CaptureChargeRequest
    )

    @POST("$CHARGE_API_PREFIX/{charge_id}/cancel")
    suspend fun cancelCharge(
        @Path("charge_id") chargeId: String
    )

    @GET("$CHARGE_API_PREFIX/{charge_id}")
    suspend fun retrieveCharge(
        @Path("charge_id") chargeId: String
    ): Charge
}
