/*
 * Parcelable holder of a non-null application ID and client secret, so both must be supplied.
 */
package co.syvelix.sdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ZipSDKClientCredential(
    /**
     * Client application ID
     */
    val applicationId: String,

    /**
     * Client secret
     */
    val clientSecret: String,
) : Parcelable
