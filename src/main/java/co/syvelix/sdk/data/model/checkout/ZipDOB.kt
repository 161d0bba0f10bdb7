/*
 * Stores a date of birth as day, month and year ints and writes them to an Android Parcel in that
 * fixed order. The private constructor reads them back in the same order, so both sides must
 * change together.
 */
package co.syvelix.sdk.data.model.checkout

import android.os.Parcel
import android.os.Parcelable

data class ZipDOB(
    val day: Int,
    val month: Int,
    val year: Int
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(day)
        parcel.writeInt(month)
        parcel.writeInt(year)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ZipDOB> {
        override fun createFromParcel(parcel: Parcel): ZipDOB = ZipDOB(parcel)
        override fun newArray(size: Int): Array<ZipDOB?> = arrayOfNulls(size)
    }
}
