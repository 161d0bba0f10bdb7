/*
 * Describes one order item and writes it to an Android Parcel. writeToParcel writes the fields in
 * declaration order, and the private constructor reads them back in exactly that order, so a field
 * that is added or moved must change in both. Enums are written by name and restored with valueOf.
 * Nullable enum, Int and map fields carry a leading presence flag, while nullable strings rely on
 * writeString's own null handling.
 */
package co.syvelix.sdk.data.model.checkout

import android.os.Parcel
import android.os.Parcelable

/**
 * A single order item.
 *
 * @param [name] Name of the item. Required parameter.
 * @param [amount] Amount of the item. Required parameter.
 */
data class ZipOrderItem @JvmOverloads constructor(
    val name: String,
    val amount: Double,
    val currency: ZipCurrency? = ZipCurrency.AUD,
    val description: String? = null,
    val sku: String? = null,
    val type: ZipOrderItemType? = null,
    val quantity: Int? = null,
    val imgURL: String? = null,
    val itemURL: String? = null,
    val productCode: String? = null,
    val metadata: Map<String, Any?>? = null
) : Parcelable {
    // Nullable fields are preceded by a presence flag (1 = present, 0 = null)
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        if (parcel.readInt() != 0) ZipCurrency.valueOf(parcel.readString()!!) else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) ZipOrderItemType.valueOf(parcel.readString()!!) else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        mutableMapOf<String, Any?>().let { map ->
            if (parcel.readInt() != 0) {
                // The entry count written before the pairs sets how many key/value pairs are read,
                // so a present but empty map comes back as an empty map, not null.
                val size = parcel.readInt()
                repeat(size) { map[parcel.readString()!!] = parcel.readValue(Any::class.java.classLoader) }
                map
            } else {
                null
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeDouble(amount)
        // The AUD default applies only when the argument is omitted. An explicit null currency
        // stays null and is written as a lone 0.
        currency?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run { parcel.writeInt(0) }
        // No flag is needed here because writeString records null itself, and readString returns
        // it.
        parcel.writeString(description)
        parcel.writeString(sku)
        type?.let {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: run { parcel.writeInt(0) }
        // The flag tells a missing quantity apart from a real zero. For example, 3 is written as 1
        // then 3, and null is written as a lone 0.
        quantity?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run { parcel.writeInt(0) }
        parcel.writeString(imgURL)
        parcel.writeString(itemURL)
        parcel.writeString(productCode)
        metadata?.let { map ->
            parcel.writeInt(1)
            parcel.writeInt(map.size)
            map.forEach { (key, value) ->
                parcel.writeString(key)
                // writeValue tags each value with its type. A value of a type Parcel cannot
                // marshal makes writeToParcel throw.
                parcel.writeValue(value)
            }
        } ?: run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ZipOrderItem> {
        override fun createFromParcel(parcel: Parcel): ZipOrderItem = ZipOrderItem(parcel)
        override fun newArray(size: Int): Array<ZipOrderItem?> = arrayOfNulls(size)
    }
}
