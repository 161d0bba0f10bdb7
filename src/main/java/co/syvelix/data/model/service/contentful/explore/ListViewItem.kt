/*
 * Turns a Contentful CDA entry into a list-view explore tile and lets Android pass it between
 * components as a Parcelable. The entry constructor reads the named fields, adds a scheme to image
 * URLs that lack one, matches open types by name without regard to case, and fills in defaults for
 * missing values. writeToParcel and CREATOR.createFromParcel must read and write the fields in the
 * same order. The nullable meta and overridedOpenType values are each preceded by an int flag of 1
 * or 0.
 */
package co.syvelix.data.model.service.contentful.explore

import co.syvelix.data.model.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import co.syvelix.data.model.service.contentful.ContentfulMeta
import co.syvelix.util.getInt
import com.contentful.java.cda.CDAAsset
import com.contentful.java.cda.CDAEntry

data class ListViewItem(
    override val id: String,
    override val order: Int,
    override val internalName: String?,
    override val versionEnabled: Boolean = true,
    override val meta: ContentfulMeta? = null,
    val imageUrl: String?,
    override val url: String?,
    override val deepLink: String?,
    override val openType: OpenType,
    override val defaultOpenType: OpenType = OpenType.InternalBrowser,
    val name: String?,
    val nameColor: String?,
    val copy: String?,
    val copyColor: String?,
    val arrowColor: String?,
    val arrowBackgroundColor: String?,
    val arrowBorderColor: String?,
    override val overridedOpenType: OpenType? = null,
) : ExploreTile,
    ContentfulOpenable,
    Parcelable {
    /**
     * A missing "order" becomes Int.MAX_VALUE. An unmatched or missing "openType" becomes
     * OpenType.Unknown, while an unmatched "overridedOpenType" stays null. versionEnabled, meta
     * and defaultOpenType keep their defaults.
     */
    constructor(entry: CDAEntry) :
            this(
                id = entry.id(),
                order = entry.getInt("order") ?: Int.MAX_VALUE,
                internalName = entry.getField("internalName"),
                imageUrl = imageUrlOf(entry),
                url = entry.getField("url"),
                deepLink = entry.getField("deepLinkUrl"),
                openType = findOpenType(entry.getField("openType")) ?: OpenType.Unknown,
                name = entry.getField("name"),
                nameColor = entry.getField("nameColor"),
                copy = entry.getField(COPY),
                copyColor = entry.getField(COPY_COLOR),
                arrowColor = entry.getField(ARROW_COLOR),
                arrowBackgroundColor = entry.getField(ARROW_BACKGROUND_COLOR),
                arrowBorderColor = entry.getField(ARROW_BORDER_COLOR),
                overridedOpenType = findOpenType(entry.getField("overridedOpenType")),
            )

    companion object {
        // @JvmField exposes CREATOR as a static field, which the Android Parcelable machinery
        // looks up by name.
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<ListViewItem> {
                // Reads values in exactly the order writeToParcel writes them. id and both
                // open-type names are force-unwrapped. OpenType.valueOf throws if a stored name no
                // longer matches an enum constant.
                override fun createFromParcel(source: Parcel) =
                    ListViewItem(
                        id = source.readString()!!,
                        order = source.readInt(),
                        internalName = source.readString(),
                        versionEnabled = source.readInt() != 0,
                        meta =
                            if (source.readInt() != 0) {
                                // Only reached when the preceding flag int is non-zero, which
                                // mirrors the 1 written before meta.
                                parcelableCreator<ContentfulMeta>().createFromParcel(source)
                            } else {
                                null
                            },
                        imageUrl = source.readString(),
                        url = source.readString(),
                        deepLink = source.readString(),
                        openType = OpenType.valueOf(source.readString()!!),
                        defaultOpenType = OpenType.valueOf(source.readString()!!),
                        name = source.readString(),
                        nameColor = source.readString(),
                        copy = source.readString(),
                        copyColor = source.readString(),
                        arrowColor = source.readString(),
                        arrowBackgroundColor = source.readString(),
                        arrowBorderColor = source.readString(),
                        overridedOpenType =
                            if (source.readInt() != 0) {
                                OpenType.valueOf(source.readString()!!)
                            } else {
                                null
                            },
                    )

                // Creates an array of nulls of the requested size for the framework to fill.
                override fun newArray(size: Int) = arrayOfNulls<ListViewItem?>(size)
            }

        // Asset URLs without an http(s) scheme get "https:" prepended.
        private fun imageUrlOf(entry: CDAEntry): String? =
            entry.getField<CDAAsset>("image")?.url()?.let {
                if (it.startsWith("http://", true) ||
                    it.startsWith("https://", true)
                ) {
                    it
                } else {
                    "https:$it"
                }
            }

        // A null or unmatched raw value gives null. For example, "internalbrowser" matches
        // InternalBrowser.
        private fun findOpenType(raw: String?): OpenType? = OpenType.values().firstOrNull { it.name.equals(raw, ignoreCase = true) }
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        with(dest) {
            writeString(id)
            writeInt(order)
            writeString(internalName)
            // The Boolean is stored as an int, 1 or 0, and read back as "!= 0".
            writeInt(if (versionEnabled) 1 else 0)
            // The flag lets the reader know whether a ContentfulMeta follows. meta is written with
            // flags 0.
            if (meta != null) {
                writeInt(1)
                meta.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
            writeString(imageUrl)
            writeString(url)
            writeString(deepLink)
            // Enums are stored by name, so renaming an OpenType constant breaks the reading of
            // existing parcels.
            writeString(openType.name)
            writeString(defaultOpenType.name)
            writeString(name)
            writeString(nameColor)
            writeString(copy)
            writeString(copyColor)
            writeString(arrowColor)
            writeString(arrowBackgroundColor)
            writeString(arrowBorderColor)
            // A presence flag precedes the optional override name, just as it does for meta.
            if (overridedOpenType != null) {
                writeInt(1)
                writeString(overridedOpenType.name)
            } else {
                writeInt(0)
            }
        }
    }

    /**
     * Every list-view item reports the same fixed tracking label.
     */
    override val clickTrackingLabel: String
        get() = "list_view_page"
    override val contentTitle: String?
        get() = name
}
