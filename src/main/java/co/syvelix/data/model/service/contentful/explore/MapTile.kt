/*
 * Turns a Contentful entry into an immutable tile holding display fields (background image URL,
 * heading and subheading text and colours, text gravity) and map deep-link options, which are also
 * passed to the MapDeeplinkOptions parent. The tile is Parcelable by hand: writeToParcel writes
 * every field in a fixed order and Creator.createFromParcel reads them back in that same order.
 * Each nullable enum, number or LatLng is preceded by an int presence flag, so both methods must
 * change together whenever a field is added, removed or reordered.
 */
package co.syvelix.data.model.service.contentful.explore

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.util.getInt
import co.syvelix.util.getLatLng
import co.syvelix.util.getLocationOpenType
import co.syvelix.util.getMapBottomSheetPosition
import co.syvelix.util.getTextHorizontalGravity
import co.syvelix.util.getTextVerticalGravity
import co.syvelix.util.getUnescapedString
import co.syvelix.util.versionEnabled
import co.syvelix.view.common.widgets.CollapsedState
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry
import com.google.android.gms.maps.model.LatLng

const val CATEGORIES = "categories"
const val LIST_POSITION = "listPosition"
const val LOCATION_OPEN_TYPE = "setLocationType"
const val RADIUS = "radius"
const val CENTER = "center"
const val REGION_TOP_RIGHT = "regionTopRight"
const val REGION_BOTTOM_LEFT = "regionBottomLeft"
const val TEXT_VERTICAL_POSITION = "textVerticalPosition"
const val TEXT_HORIZONTAL_POSITION = "textHorizontalPosition"

data class MapTile (
    override val id: String,
    override val order: Int,
    override val internalName: String?,
    override val versionEnabled: Boolean,
    val backgroundImage: String?,
    val textVerticalGravity: TextVerticalGravity,
    val textHorizontalGravity: TextHorizontalGravity,
    val heading: String?,
    val headingFontColor: String?,
    val subheading: String?,
    val subheadingFontColor: String?,
    override val categories: List<String>?,
    override val listPosition: CollapsedState?,
    override val locationOpenType: LocationOpenType?,
    override val radius: Double?,
    override val center: LatLng?,
    override val regionTopRight: LatLng?,
    override val regionBottomLeft: LatLng?
): MapDeeplinkOptions(
    categories, listPosition, locationOpenType, radius, center, regionTopRight, regionBottomLeft
), ExploreTile {
    /**
     * An entry with no order gets Int.MAX_VALUE. The two gravity fields are force-unwrapped, so
     * construction throws NullPointerException if either getter returns null.
     */
    constructor(entry: CDAEntry): this(
        id = entry.id(),
        order = entry.getInt("order") ?: Int.MAX_VALUE,
        internalName = entry.getField<String>("internalName"),
        versionEnabled = entry.versionEnabled,
        // Asset URLs without a scheme are served over https
        backgroundImage = entry.getField<CDAAsset>("backgroundImage")?.url()?.let {
            if (!it.startsWith("http://", true) && !it.startsWith("https://", true)) "https:$it" else it
        },
        textVerticalGravity = entry.getTextVerticalGravity(TEXT_VERTICAL_POSITION)!!,
        textHorizontalGravity = entry.getTextHorizontalGravity(TEXT_HORIZONTAL_POSITION)!!,
        heading = entry.getUnescapedString("heading"),
        headingFontColor = entry.getField<String>("headingFontColor"),
        subheading = entry.getUnescapedString("subheading"),
        subheadingFontColor= entry.getUnescapedString("subheadingFontColor"),
        categories = entry.getField<List<String>>(CATEGORIES),
        listPosition = entry.getMapBottomSheetPosition(LIST_POSITION),
        locationOpenType = entry.getLocationOpenType(LOCATION_OPEN_TYPE),
        radius = entry.getField<Double>(RADIUS),
        center = entry.getLatLng(CENTER),
        regionTopRight = entry.getLatLng(REGION_TOP_RIGHT),
        regionBottomLeft = entry.getLatLng(REGION_BOTTOM_LEFT)
    )

    enum class TextVerticalGravity {
        TOP, CENTER, BOTTOM;

        // Bias comes from declaration order: TOP is 0, CENTER is 0.5 and BOTTOM is 1, so
        // reordering the constants changes the layout.
        val bias: Float
            get() = this.ordinal * 0.5f
    }

    enum class TextHorizontalGravity {
        LEFT, CENTER, RIGHT;

        /**
         * Bias follows the same rule: LEFT is 0, CENTER is 0.5 and RIGHT is 1.
         */
        val bias: Float
            get() = this.ordinal * 0.5f
    }

    enum class LocationOpenType {
        BOUNDING_BOX, CENTER_POINT, CURRENT_LOCATION
    }

    override val viewTrackingLabel: String get() = "map_tile"

    /**
     * Reads fields strictly in the order writeToParcel writes them. Enums are restored by name
     * with valueOf, which throws IllegalArgumentException if a name no longer matches a constant.
     */
    class Creator : Parcelable.Creator<MapTile> {
        override fun createFromParcel(parcel: Parcel): MapTile =
            MapTile(
                id = parcel.readString(),
                order = parcel.readInt(),
                internalName = parcel.readString(),
                versionEnabled = parcel.readInt() != 0,
                backgroundImage = parcel.readString(),
                textVerticalGravity = TextVerticalGravity.valueOf(parcel.readString()),
                textHorizontalGravity = TextHorizontalGravity.valueOf(parcel.readString()),
                heading = parcel.readString(),
                headingFontColor = parcel.readString(),
                subheading = parcel.readString(),
                subheadingFontColor = parcel.readString(),
                categories = parcel.createStringArrayList(),
                listPosition = if (parcel.readInt() != 0) CollapsedState.valueOf(parcel.readString()) else null,
                locationOpenType = if (parcel.readInt() != 0) LocationOpenType.valueOf(parcel.readString()) else null,
                radius = if (parcel.readInt() != 0) parcel.readDouble() else null,
                center = if (parcel.readInt() != 0) LatLng.CREATOR.createFromParcel(parcel) else null,
                regionTopRight = if (parcel.readInt() != 0) LatLng.CREATOR.createFromParcel(parcel) else null,
                regionBottomLeft = if (parcel.readInt() != 0) LatLng.CREATOR.createFromParcel(parcel) else null
            )

        override fun newArray(size: Int): Array<MapTile?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<MapTile> = Creator()
    }

    /**
     * Booleans are written as 1 or 0, and enums are written by name rather than ordinal, so
     * reordering constants does not break reading.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(order)
        parcel.writeString(internalName)
        parcel.writeInt(if(versionEnabled) 1 else 0)
        parcel.writeString(backgroundImage)
        parcel.writeString(textVerticalGravity.name)
        parcel.writeString(textHorizontalGravity.name)
        parcel.writeString(heading)
        parcel.writeString(headingFontColor)
        parcel.writeString(subheading)
        parcel.writeString(subheadingFontColor)
        // A null list is written as a null marker, which createStringArrayList turns back into
        // null.
        parcel.writeStringList(categories)

        // The let block returns Unit, which is not null, so the elvis branch writes the 0 flag
        // only when listPosition itself is null.
        listPosition?.let {
            parcel.writeInt(1)
            parcel.writeString(listPosition.name)
        } ?: parcel.writeInt(0)

        locationOpenType?.let {
            parcel.writeInt(1)
            parcel.writeString(locationOpenType.name)
        } ?: parcel.writeInt(0)

        radius?.let {
            parcel.writeInt(1)
            parcel.writeDouble(radius)
        } ?: parcel.writeInt(0)

        center?.let {
            parcel.writeInt(1)
            // The nested LatLng writes its own fields directly into the same parcel right after
            // the flag.
            center.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        regionTopRight?.let {
            parcel.writeInt(1)
            regionTopRight.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        regionBottomLeft?.let {
            parcel.writeInt(1)
            regionBottomLeft.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }
}
