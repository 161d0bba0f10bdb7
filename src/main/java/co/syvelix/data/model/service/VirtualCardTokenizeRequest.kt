/*
 * Request body for tokenizing a card into a wallet on a device.
 */
package co.syvelix.data.model.service

/**
 * Device type and provider get default values when callers leave them out.
 */
data class VirtualCardTokenizeRequest(
    val appVersion: String,
    val cardId: String,
    val deviceId: String,
    val deviceType: VirtualCardDeviceTypes = VirtualCardDeviceTypes.MOBILE_PHONE,
    val provider: String = "MARQETA",
    val requestId: String,
    val walletAccountId: String
)
