/*
 * Tokenization reply; both fields are nullable, so callers must handle missing data.
 */
package co.syvelix.data.model.service

data class VirtualCardTokenizeResponse(
    val pushTokenizeRequestData: VirtualCardTokenizeResponseData?,
    val requestId: String?
)
