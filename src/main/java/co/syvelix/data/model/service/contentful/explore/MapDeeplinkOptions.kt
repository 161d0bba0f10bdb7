/*
 * Holds optional map settings (categories, list position, open type, radius, center and a region's
 * two corners) and moves them through Android Parcels. writeToParcel writes the fields in a fixed
 * order, with each nullable value behind a 1/0 presence flag. Creator reads them back in exactly
 * that order, so the two must change together.
 */
package co.syvelix.data.model.service.contentful.explore

import android.os.Parcel
import android.os.Parcelable

import co.syvelix.view.common.widgets.CollapsedState

import com.google.android.gms.maps.model.LatLng

open class MapDeeplinkOptions(
    open val categories: List<String>? = null,
    open val listPosition: CollapsedState? = null,
    open val locationOpenType: MapTile.LocationOpenType? = null,
    open val radius: Double? = null,

    open val center: LatLng? = null,
    open val regionTopRight: LatLng? = null,
    open val regionBottomLeft: LatLng? = null
): Parcelable {

    /**
     * Null when categories is null or empty; otherwise only the first entry.
     */
    val category get() = categories?.firstOrNull()

    /**
     * For example, a radius of 500.0 writes the int 1 and then the double 500.0, while a null
     * radius writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(this.categories)
        val listPosition = this.listPosition
        if (listPosition != null) {
            parcel.writeInt(1)
            // Enums travel by name, and on read valueOf throws if the name matches no constant.
            parcel.writeString(listPosition.name)
        } else {
            parcel.writeInt(0)
        }
        val locationOpenType = this.locationOpenType
        if (locationOpenType != null) {
            parcel.writeInt(1)
            parcel.writeString(locationOpenType.name)
        } else {
            parcel.writeInt(0)
        }
        val radius = this.radius
        if (radius != null) {
            parcel.writeInt(1)
            parcel.writeDouble(radius)
        } else {
            parcel.writeInt(0)
        }
        val center = this.center
        if (center != null) {
            parcel.writeInt(1)
            // LatLng writes itself, always with flags 0.
            center.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val regionTopRight = this.regionTopRight
        if (regionTopRight != null) {
            parcel.writeInt(1)
            regionTopRight.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val regionBottomLeft = this.regionBottomLeft
        if (regionBottomLeft != null) {
            parcel.writeInt(1)
            regionBottomLeft.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MapDeeplinkOptions> {
        override fun createFromParcel(parcel: Parcel): MapDeeplinkOptions {
            // Arguments are evaluated in order, so each readInt consumes the flag written just
            // before its value.
            return MapDeeplinkOptions(
                parcel.createStringArrayList(),
                if (parcel.readInt() != 0) CollapsedState.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) MapTile.LocationOpenType.valueOf(parcel.readString()!!) else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) LatLng.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LatLng.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) LatLng.CREATOR.createFromParcel(parcel) else null,
            )
        }

        override fun newArray(size: Int): Array<MapDeeplinkOptions?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MapDeeplinkOptions> = Creator()
    }
}
