/*
 * Holds a checkout cart as an immutable data class. It forwards every field, plus the app context
 * from ZipSDKContext, to AbstractZipShoppingCart, and can be flattened into an Android Parcel and
 * rebuilt from one. writeToParcel and Creator.createFromParcel must handle the fields in exactly
 * the same order. Each optional enum or map is preceded by an int flag, 1 for present and 0 for
 * null, so the reader knows whether to read more.
 */
package co.syvelix.sdk.intra.data.model.checkout

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.data.model.checkout.AbstractZipShoppingCart
import co.syvelix.sdk.data.model.checkout.ZipCheckoutType
import co.syvelix.sdk.data.model.checkout.ZipCurrency
import co.syvelix.sdk.data.model.checkout.ZipOrderItem
import co.syvelix.sdk.data.model.checkout.ZipPerson
import co.syvelix.sdk.data.model.checkout.ZipShipping

// init takes care of validation
public data class ZipShoppingCart @JvmOverloads constructor(
    override val items: List<ZipOrderItem>,
    override val shopper: ZipPerson? = null,
    override val shipping: ZipShipping? = null,
    override val currency: ZipCurrency = ZipCurrency.AUD,
    override val delivery: Double = 0.0,
    override val gst: Double = 0.0,
    override val totalAmount: Double,
    override val checkoutType: ZipCheckoutType? = null,
    override val autoCapture: Boolean = true,
    override val merchantName: String? = null,
    override val merchantId: String? = null,
    override val reference: String? = null,
    override val metadata: Map<String, Any>? = null,
) : AbstractZipShoppingCart(
    items = items,
    currency = currency,
    delivery = delivery,
    shopper = shopper,
    shipping = shipping,
    gst = gst,
    totalAmount = totalAmount,
    checkoutType = checkoutType,
    autoCapture = autoCapture,
    merchantName = merchantName,
    merchantId = merchantId,
    reference = reference,
    metadata = metadata,
    ctx = ZipSDKContext.appContext
    ) {

    /**
     * This runs on every construction path, including copy() and createFromParcel, so a cart read
     * back from a Parcel is validated again.
     */
    init {
        validate()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        with(parcel) {
            // The count is written first because the reader has no other way to know how many
            // items follow.
            writeInt(items.size)
            // writeParcelable records each item's class name, which lets readParcelable recreate
            // the item on the reading side.
            items.forEach { writeParcelable(it, flags) }
            writeParcelable(shopper, flags)
            writeParcelable(shipping, flags)
            // Currency is stored by enum name and read back with valueOf, so renaming a
            // ZipCurrency constant makes older parcels unreadable.
            writeString(currency.name)
            writeDouble(delivery)
            writeDouble(gst)
            writeDouble(totalAmount)
            // For example, a null checkoutType writes only 0, while a present one writes 1
            // followed by its name.
            checkoutType?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)
            // The Boolean is stored as an int, with 1 for true and 0 for false.
            writeInt(if (autoCapture) 1 else 0)
            writeString(merchantName)
            writeString(merchantId)
            writeString(reference)
            // The layout is a flag, then the size, then key and value pairs; writeValue throws for
            // value types that Parcel cannot write.
            metadata?.let { map ->
                writeInt(1)
                writeInt(map.size)
                map.forEach { (k, v) ->
                    writeString(k)
                    writeValue(v)
                }
            } ?: writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<ZipShoppingCart> {
        override fun createFromParcel(source: Parcel): ZipShoppingCart {
            // Reads must mirror the write order field by field, or every later value is misread.
            val count = source.readInt()
            val items =
                ArrayList<ZipOrderItem?>(count)
                    .apply {
                        // Items are collected as nullable because readParcelable may return null;
                        // they are cast to non-null later.
                        repeat(count) { add(source.readParcelable(ZipShoppingCart::class.java.classLoader)) }
                    }
            val shopper = source.readParcelable<ZipPerson?>(ZipShoppingCart::class.java.classLoader)
            val shipping = source.readParcelable<ZipShipping?>(ZipShoppingCart::class.java.classLoader)
            val currency = ZipCurrency.valueOf(source.readString()!!)
            val delivery = source.readDouble()
            val gst = source.readDouble()
            val totalAmount = source.readDouble()
            // A 0 flag means no name string was written, so nothing further is consumed for this
            // field.
            val checkoutType = if (source.readInt() != 0) ZipCheckoutType.valueOf(source.readString()!!) else null
            val autoCapture = source.readInt() != 0
            val merchantName = source.readString()
            val merchantId = source.readString()
            val reference = source.readString()
            val metadata: Map<String, Any>? =
                if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    // Keys and values are nullable here because readString and readValue may
                    // return null.
                    val map = mutableMapOf<String?, Any?>()
                    repeat(size) {
                        val k = source.readString()
                        val v = source.readValue(Any::class.java.classLoader)
                        map[k] = v
                    }
                    @Suppress("UNCHECKED_CAST")
                    map as Map<String, Any>
                }

            // The unchecked cast assumes that no item was null.
            @Suppress("UNCHECKED_CAST")
            return ZipShoppingCart(
                items as List<ZipOrderItem>,
                shopper,
                shipping,
                currency,
                delivery,
                gst,
                totalAmount,
                checkoutType,
                autoCapture,
                merchantName,
                merchantId,
                reference,
                metadata,
            )
        }

        /**
         * newArray lets Parcel build typed arrays of carts.
         */
        override fun newArray(size: Int): Array<ZipShoppingCart?> = arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ZipShoppingCart> = Creator()
    }
}
