/*
 * Holds optional tracking fields (number, uri and carrier) and parcels them as three nullable
 * strings. No presence markers are needed because Parcel strings encode null themselves.
 */
package co.syvelix.sdk.data.model.checkout

import android.os.Parcel
import android.os.Parcelable

data class ZipTracking @JvmOverloads constructor(
    val number: String? = null,
    val uri: String? = null,
    val carrier: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order number, uri, carrier must match the three readString calls in
        // createFromParcel.
        parcel.writeString(number)
        parcel.writeString(uri)
        parcel.writeString(carrier)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ZipTracking> = Creator()
    }

    class Creator : Parcelable.Creator<ZipTracking> {
        override fun createFromParcel(parcel: Parcel): ZipTracking {
            return ZipTracking(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ZipTracking?> {
            return arrayOfNulls(size)
        }
    }
}
