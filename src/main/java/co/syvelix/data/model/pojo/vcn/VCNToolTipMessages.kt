/*
 * Parcelable holder for the bundled-order tool tip text, written to and read back from a Parcel by
 * hand as one nullable string.
 */
package co.syvelix.data.model.pojo.vcn

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

/**
 * Tool tip copy of the virtual card messaging; bundledOrder may be absent.
 */
data class VCNToolTipMessages(
    @Json(name = "bundled_order")
    val bundledOrder: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null bundledOrder is written as a null string, and createFromParcel reads it back as
        // null.
        parcel.writeString(bundledOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VCNToolTipMessages> {
        override fun createFromParcel(parcel: Parcel): VCNToolTipMessages {
            return VCNToolTipMessages(parcel.readString())
        }

        override fun newArray(size: Int): Array<VCNToolTipMessages?> {
            return arrayOfNulls(size)
        }
    }
}
