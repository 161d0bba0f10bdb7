/*
 * Holds the display text for one VCN error and makes it Parcelable by hand. Only the four strings
 * cross a parcel, written and read back in the same title, body, link, button text order. The type
 * is set afterwards by the owning messaging model.
 */
package co.syvelix.data.model.pojo.vcn

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class VCNErrorMessageContent(
    val title: String? = null,
    val body: String? = null,
    val link: String? = null,
    @Json(name = "button_text")
    val buttonText: String? = null,
) : Parcelable {
    /**
     * Not parceled, so it comes back only when the owning model's init sets it again; reading it
     * before any assignment throws.
     */
    lateinit var type: VCNErrorType


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(link)
        parcel.writeString(buttonText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VCNErrorMessageContent> {
        override fun createFromParcel(parcel: Parcel): VCNErrorMessageContent {
            return VCNErrorMessageContent(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VCNErrorMessageContent?> {
            return arrayOfNulls(size)
        }
    }

}
