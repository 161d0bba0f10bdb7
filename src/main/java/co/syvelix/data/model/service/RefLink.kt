/*
 * Carries one link (href, rel, method), with each field nullable, and makes it Parcelable so it
 * can be passed between Android components.
 */
package co.syvelix.data.model.service

import android.os.Parcel
import android.os.Parcelable

data class RefLink(val href: String?,
        val rel: String?,
        val method: String?) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel: href, rel, then method.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(href)
        parcel.writeString(rel)
        parcel.writeString(method)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<RefLink?> = Creator()

    }

    class Creator : Parcelable.Creator<RefLink?> {

        override fun createFromParcel(parcel: Parcel) =
            RefLink(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<RefLink?> {
            return arrayOfNulls<RefLink?>(size)
        }

    }

}
