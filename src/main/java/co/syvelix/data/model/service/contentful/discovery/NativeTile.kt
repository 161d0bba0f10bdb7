/*
 * Wraps a Contentful entry as a native discovery tile and makes it Parcelable by writing the entry
 * as a Serializable, followed by the url.
 */
package co.syvelix.data.model.service.contentful.discovery

import android.os.Parcel
import android.os.Parcelable

import co.syvelix.data.model.service.contentful.explore.ExploreTile

import com.contentful.java.cda.CDAEntry

data class NativeTile(
    val entry: CDAEntry,
    var url: String? = null
) : DiscoveryTile(entry), ExploreTile, Parcelable {

    init {
        // A missing url becomes an empty string, and this replaces any url passed in, including
        // one restored from a parcel.
        this.url = entry.getField("url") as String? ?: ""
    }

    override val viewTrackingLabel: String
        get() = "native_tile"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(entry)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is NativeTile)
            return false

        return entry == other.entry && url == other.url
    }

    companion object CREATOR : Parcelable.Creator<NativeTile> {
        override fun createFromParcel(parcel: Parcel): NativeTile {
            // Reads in the same order that writeToParcel wrote: entry first, then url.
            return NativeTile(parcel.readSerializable() as CDAEntry, parcel.readString())
        }

        override fun newArray(size: Int): Array<NativeTile?> {
            return arrayOfNulls(size)
        }
    }
}
