package co.syvelix.data.model.service.checkout.qr

/**
 * Only id is non-null; status, created and message may be absent.
 */
data class QrChargePostResponse(
    val id: String,
    val status: String?,
    val created: Long?,
    /**
     * Get the error message
     * @return The error message
     */
    val message: OrderConfirmErrorMessage?
)
