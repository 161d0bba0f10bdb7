/*
 * Holds a Zip account's access and refresh tokens with its account name, id and email, and is
 * Parcelable so Android can pass it between components.
 */
package co.syvelix.sdk.core.data.model.subscription

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents Zip payment token.
 */
data class ZipPaymentToken(
    val accessToken: String,
    val refreshToken: String,
    val accountName: String,
    val accountId: String,
    val emailAddress: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the five strings in a fixed order that createFromParcel must read back exactly;
     * swapping either side silently swaps field values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeString(accountName)
        parcel.writeString(accountId)
        parcel.writeString(emailAddress)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ZipPaymentToken> = object : Parcelable.Creator<ZipPaymentToken> {
            override fun createFromParcel(parcel: Parcel): ZipPaymentToken {
                // Each !! throws NullPointerException if a read yields null, which a parcel
                // produced by writeToParcel from these non-null fields does not do.
                return ZipPaymentToken(
                    accessToken = parcel.readString()!!,
                    refreshToken = parcel.readString()!!,
                    accountName = parcel.readString()!!,
                    accountId = parcel.readString()!!,
                    emailAddress = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ZipPaymentToken?> {
                return arrayOfNulls(size)
            }
        }
    }
}
