/*
 * Holds a QR checkout order decoded from JSON, with @Json names mapping the snake_case keys, and
 * lets it and each nested part travel through an Android Parcel. Each type's writeToParcel writes
 * its fields in a fixed order, and its Parcel constructor reads them back in that same order, so
 * the two must always change together. Nullable nested objects and nullable Ints are preceded by
 * an int flag, 1 when present and 0 when absent. Strings rely on Parcel's own null handling. The
 * top-level write and read hand off to the nested types in turn.
 */
package co.syvelix.data.model.service.checkout.qr

import co.syvelix.data.model.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import co.syvelix.data.model.service.Customer
import com.squareup.moshi.Json

data class QrCheckoutOrderResponse(
    val id: String,
    val media: Media?,
    val status: String?,
    val reference: String?,
    val person: Customer?,
    val type: String,
    val order: QrOrderResponse,
    val config: Config?,
    val charge: Charge?
) : Parcelable {
    /**
     * Checkout-level media, a separate type from QrOrderResponse.Media, which carries only a qr
     * code string. includeQRCode falls back to false when the constructor is called without it.
     */
    data class Media(
        @Json(name = "include_qr_code") val includeQRCode: Boolean = false,
        @Json(name = "qr_code") val qrCodeString: String?
    ) : Parcelable {

        /**
         * Reads the boolean int first and then the string, matching writeToParcel; any nonzero int
         * reads as true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (includeQRCode) 1 else 0)
            parcel.writeString(qrCodeString)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Media> {
            override fun createFromParcel(parcel: Parcel): Media {
                return Media(parcel)
            }

            override fun newArray(size: Int): Array<Media?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class QrOrderResponse(
        val reference: String?,
        val amount: String,
        val currency: String,
        val created: Int?,
        val id: String?,
        val items: List<QrOrderItem>?,
        @Json(name = "selected_shipping_method") val selectedShippingMethod: String?,
        val shipping: Shipping?,
        val status: String?,
        @Json(name = "cart_reference") val cartReference: String?,
        val updated: Int?,
        val media: Media?
    ): Parcelable {
        /**
         * Inside QrOrderResponse the bare name Media resolves to this nested type, so the media
         * field and Media.createFromParcel below refer to it, not to the checkout-level Media.
         */
        data class Media(
            @Json(name = "qr_code") val qrCode: String?
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(qrCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Media> {
                override fun createFromParcel(parcel: Parcel): Media {
                    return Media(parcel)
                }

                override fun newArray(size: Int): Array<Media?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Each nullable Int or object is read as a flag int and then, only when the flag is
         * nonzero, its value. A created of 0 is written as 1 followed by 0, so it reads back as 0
         * rather than null. amount and currency use !! because they are non-null fields and are
         * written that way.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.let {
                // Items arrive as a flag, then a count, then each item in order. An empty list is
                // written as flag 1 and count 0, so it reads back as an empty list rather than
                // null.
                val size = parcel.readInt()
                val itemsList = ArrayList<QrOrderItem>(size)
                repeat(size) {
                    itemsList.add(QrOrderItem.CREATOR.createFromParcel(parcel) as QrOrderItem)
                }
                itemsList
            },
            parcel.readString(),
            if (parcel.readInt() != 0) Shipping.CREATOR.createFromParcel(parcel) as Shipping else null,
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) Media.createFromParcel(parcel) else null
        )

        /**
         * In each takeIf/apply block, apply returns the parcel itself. So the run branch that
         * writes 0 only runs when takeIf yields null, which happens when the field is null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(reference)
            parcel.writeString(amount)
            parcel.writeString(currency)
            parcel.takeIf { created != null }?.apply {
                writeInt(1)
                writeInt(created!!)
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeString(id)
            parcel.takeIf { items != null }?.apply {
                writeInt(1)
                writeInt(items!!.size)
                // Items are written back to back with no per-item flag, so every element must be
                // non-null for the reader's count-driven loop to stay aligned.
                items.forEach { item -> item.writeToParcel(parcel, 0) }
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeString(selectedShippingMethod)
            parcel.takeIf { shipping != null }?.apply {
                writeInt(1)
                shipping?.writeToParcel(this, 0)
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.writeString(status)
            parcel.writeString(cartReference)
            parcel.takeIf { updated != null }?.apply {
                writeInt(1)
                writeInt(updated!!)
            } ?: run {
                parcel.writeInt(0)
            }
            parcel.takeIf { media != null }?.apply {
                writeInt(1)
                media?.writeToParcel(this, 0)
            } ?: run {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<QrOrderResponse> {
            override fun createFromParcel(parcel: Parcel): QrOrderResponse {
                return QrOrderResponse(parcel)
            }

            override fun newArray(size: Int): Array<QrOrderResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Config(
        @Json(name = "redirect_url") val redirectUrl: String?,
        val capture: Boolean?
    ) : Parcelable {
        /**
         * capture is read as a presence flag and then a boolean int. For example, 1,1 gives true,
         * 1,0 gives false, and a lone 0 gives null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().takeIf { it != 0 }?.run {
                parcel.readInt() != 0
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(redirectUrl)
            // The argument is evaluated before the outer writeInt runs. So for a non-null capture,
            // the presence flag 1 written inside let lands first and the boolean follows it. For
            // null, only the single 0 from run is written.
            parcel.writeInt(capture?.let {
                parcel.writeInt(1)
                if (it) 1 else 0
            } ?: run {
                0
            })
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(parcel)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Charge(
        @Json(name = "charge_id") val chargeId: String?,
        @Json(name = "receipt_number") val receiptNumber: String?
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(chargeId)
            parcel.writeString(receiptNumber)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Charge> {
            override fun createFromParcel(parcel: Parcel): Charge {
                return Charge(parcel)
            }

            override fun newArray(size: Int): Array<Charge?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * The top-level read order mirrors writeToParcel below. Here Media means the checkout-level
     * Media. order is read directly with no flag because writeToParcel always writes it.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() != 0) Media(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcelableCreator<Customer>().createFromParcel(parcel) as Customer else null,
        parcel.readString()!!,
        QrOrderResponse(parcel),
        if (parcel.readInt() != 0) Config(parcel) else null,
        if (parcel.readInt() != 0) Charge(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.takeIf { media != null }?.apply {
            writeInt(1)
            media!!.writeToParcel(this, 0)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(status)
        parcel.writeString(reference)
        parcel.takeIf { person != null }?.apply {
            writeInt(1)
            person!!.writeToParcel(this, 0)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(type)
        // There is no presence flag here: order is non-null, and the constructor calls
        // QrOrderResponse(parcel) at exactly this position.
        order.writeToParcel(parcel, 0)
        parcel.takeIf { config != null }?.apply {
            writeInt(1)
            config!!.writeToParcel(this, 0)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.takeIf { charge != null }?.apply {
            writeInt(1)
            charge!!.writeToParcel(this, 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    /**
     * Returning 0 reports that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, the name Parcelable requires, so Android can rebuild this
     * type from a parcel. newArray returns an all-null array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<QrCheckoutOrderResponse> {
        override fun createFromParcel(parcel: Parcel): QrCheckoutOrderResponse {
            return QrCheckoutOrderResponse(parcel)
        }

        override fun newArray(size: Int): Array<QrCheckoutOrderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
