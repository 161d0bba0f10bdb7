package co.syvelix.sdk.core.internal.data.model.api.tracking

/**
 * Represents the details relating to a SDK client app instance
 */
internal data class ZipSDKAnalyticAppData(

    val sdkVersion: String = "1.0.2",
    val platform: String = "Android",
    val merchantApp: String,
    val merchantAppVersion: String,
    val androidVersion: String,
    val deviceModel: String,
    val deviceId: String,
    val carrier: String,
    val languagePreference: String = "en",
    val country: String = "AU"
)
