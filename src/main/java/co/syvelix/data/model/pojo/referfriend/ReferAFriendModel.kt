/*
 * Holds four invite strings and makes them Parcelable so they can travel between Android
 * components. The CREATOR reads them back through Creator, and EMPTY supplies an all-blank
 * instance.
 */
package co.syvelix.data.model.pojo.referfriend

import android.os.Parcel
import android.os.Parcelable

data class ReferAFriendModel(
    var inviteHeading: String = "",
    var inviteSms: String = "",
    var inviteDescription: String = "",
    var inviteNav: String = "",
) : Parcelable {

    class Creator : Parcelable.Creator<ReferAFriendModel> {
        /**
         * Reads the strings in exactly the order writeToParcel writes them. Reordering either side
         * would silently swap values. The !! holds because every field is a non-null String.
         */
        override fun createFromParcel(source: Parcel): ReferAFriendModel {
            return ReferAFriendModel(
                inviteHeading = source.readString()!!,
                inviteSms = source.readString()!!,
                inviteDescription = source.readString()!!,
                inviteNav = source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ReferAFriendModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ReferAFriendModel> = Creator()

        val EMPTY = ReferAFriendModel()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(inviteHeading)
        parcel.writeString(inviteSms)
        parcel.writeString(inviteDescription)
        parcel.writeString(inviteNav)
    }
}
