/*
 * Builds an Explore "List View" tile either from a Contentful CDAEntry or from a Parcel, and can
 * write it back to a Parcel. The entry constructor reads the named fields, unescapes the heading
 * and subheading, and maps open-type names case-insensitively through findOpenType. It also parses
 * the card colour and turns each linked entry into a ListViewItem. The parcel constructor and
 * writeToParcel share one field order, and each nullable nested value carries an int presence flag
 * ahead of it.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.parcelableCreator
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.util.getInt
import co.syvelix.util.getUnescapedString
import co.syvelix.util.versionEnabled
import com.contentful.java.cda.CDAEntry

/**
 * A List View tile model
 * Located in the Explore view as a tile in itself.
 */
data class ListViewTile(
    override val id: String,
    override val order: Int,
    override val internalName: String?,
    override val versionEnabled: Boolean,
    override val meta: ContentfulMeta? = null,

    val tag: String?,
    val tagFontColor: String?,

    val heading: String?,
    val headingFontColor: String?,

    val subheading: String?,
    val subheadingFontColor: String?,

    val buttonText: String?,
    val buttonTextFontColor: String?,
    val buttonFillColor: String?,
    val buttonOutlineColor: String?,
    override val openType: OpenType,
    override val url: String?,
    override val deepLink: String?,
    override val defaultOpenType: OpenType = OpenType.InternalBrowser,

    val cardBackgroundColor: Int,
    val listItems: List<ListViewItem>?,
    override val overridedOpenType: OpenType? = null,
) : ExploreTile, ContentfulOpenable, Parcelable {

    /**
     * Arguments are positional and must be read in exactly the order writeToParcel writes them;
     * moving or adding a field on one side only would shift every later read. The !! reads assume
     * id, openType and defaultOpenType were written non-null, which holds because those properties
     * are non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) parcelableCreator<ContentfulMeta>().createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        OpenType.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        OpenType.valueOf(parcel.readString()!!),
        parcel.readInt(),
        if (parcel.readInt() != 0) {
            // The size is read before the items, so an empty list comes back as an empty list and
            // not as null.
            val listSize = parcel.readInt()
            val list: ArrayList<ListViewItem> = ArrayList(listSize)
            for (loop in 0 until listSize) {
                list.add(ListViewItem.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            null
        }, // listItems
        if (parcel.readInt() != 0) {
            // The name was written verbatim from the enum, so the case-sensitive valueOf matches
            // it.
            OpenType.valueOf(parcel.readString()!!)
        } else {
            null
        }, // overridedOpenType
    )

    /**
     * A missing "order" becomes Integer.MAX_VALUE. A missing or unmatched buttonLinkOpenType
     * becomes OpenType.Unknown. defaultOpenType and meta keep their declared defaults.
     */
    constructor(entry: CDAEntry) : this(
        entry.id(),
        entry.getInt("order") ?: Integer.MAX_VALUE,
        entry.getField("internalName") as String?,
        entry.versionEnabled,

        tag = entry.getField(TAG) as String?,
        tagFontColor = entry.getField(TAG_FONT_COLOR) as String?,

        heading = entry.getUnescapedString("heading"),
        headingFontColor = entry.getField("headingFontColor") as String?,

        subheading = entry.getUnescapedString("subheading"),
        subheadingFontColor = entry.getField("subheadingFontColor") as String?,

        buttonText = entry.getField("buttonText") as String?,
        buttonTextFontColor = entry.getField("buttonTextFontColor") as String?,
        buttonFillColor = entry.getField("buttonFillColor") as String?,
        buttonOutlineColor = entry.getField("buttonOutlineColor") as String?,
        openType = (entry.getField("buttonLinkOpenType") as String?)?.let {
            findOpenType(it)
        } ?: OpenType.Unknown,
        url = entry.getField("buttonLinkUrl") as String?,
        deepLink = entry.getField(LIST_VIEW_BUTTON_DEEPLINK_URL) as String?,

        // Missing or unparsable colours fall back to white
        cardBackgroundColor = try {
            (entry.getField(CARD_BACKGROUND_COLOR) as String?)?.let { color ->
                Color.parseColor(color)
            } ?: Color.WHITE
        } catch (e: Exception) {
            // The catch also covers a ClassCastException when the field holds something other than
            // a String.
            Color.WHITE
        },

        listItems = (entry.getField(LIST_ITEMS) as ArrayList<CDAEntry>?)?.let { entries ->
            entries.map {
                // Each linked entry becomes one ListViewItem, keeping its order. An absent field
                // leaves listItems null rather than empty.
                ListViewItem(it)
            }
        },

        overridedOpenType = (entry.getField("overridedOpenType") as String?)?.let {
            // Unlike openType, an unmatched or missing name leaves this null instead of
            // OpenType.Unknown.
            findOpenType(it)
        },
    )

    /**
     * The heading doubles as the content title.
     */
    override val contentTitle: String?
        get() = heading

    override val viewTrackingLabel: String
        get() = "list_view"

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable nested value is written as a flag, then the value: for example, two list items
     * write 1, 2, item, item, while a null list writes only 0. Plain strings rely on writeString
     * handling null themselves.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(order)
        parcel.writeString(internalName)
        parcel.writeInt(if (versionEnabled) 1 else 0)
        meta?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(tag)
        parcel.writeString(tagFontColor)
        parcel.writeString(heading)
        parcel.writeString(headingFontColor)
        parcel.writeString(subheading)
        parcel.writeString(subheadingFontColor)
        parcel.writeString(buttonText)
        parcel.writeString(buttonTextFontColor)
        parcel.writeString(buttonFillColor)
        parcel.writeString(buttonOutlineColor)
        parcel.writeString(openType.name)
        parcel.writeString(url)
        parcel.writeString(deepLink)
        parcel.writeString(defaultOpenType.name)
        parcel.writeInt(cardBackgroundColor)
        listItems?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { item -> item.writeToParcel(parcel, 0) }
        } ?: run {
            parcel.writeInt(0)
        }
        overridedOpenType?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field, which Parcelable lookup requires.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ListViewTile> {
            override fun createFromParcel(parcel: Parcel): ListViewTile {
                return ListViewTile(parcel)
            }

            override fun newArray(size: Int): Array<ListViewTile?> {
                return arrayOfNulls(size)
            }
        }

        // Case-insensitive lookup of an OpenType by its name
        private fun findOpenType(value: String): OpenType? {
            // equals with ignoreCase true makes "internalbrowser" match InternalBrowser. Null is
            // returned when no constant matches.
            return OpenType::class.java.enumConstants?.find {
                it.name.equals(value, true)
            }
        }
    }
}
