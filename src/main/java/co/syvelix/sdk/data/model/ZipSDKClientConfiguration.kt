package co.syvelix.sdk.data.model

import android.os.Parcelable
import co.syvelix.sdk.common.internal.logging.ZipSDKLogLevel
import co.syvelix.sdk.core.internal.ZipSDKEnvironment
import kotlinx.android.parcel.Parcelize

/**
 * Class to construct SDK configuration
 */
@Parcelize
data class ZipSDKClientConfiguration(

    /**
     * API key.
     */
    val apiKey: String? = null,

    /**
     * LogLevel of SDK to output more logs
     */
    val logLevel: ZipSDKLogLevel? = null,

    /**
     * [ZipSDKEnvironment] of SDK
     */
    val environment: ZipSDKEnvironment? = null,

) : Parcelable
