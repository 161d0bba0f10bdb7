/*
 * Holds one card's number, expiry, CVV and scheme as read from JSON by Moshi. Its getters format
 * these for display through string resources, and it writes itself to and from a Parcel.
 */
package co.syvelix.data.model.service

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.R
import co.syvelix.ZipApp
import com.squareup.moshi.Json

data class CardData(
    @Json(name = "cardNumber") val cardNumber: String,
    @Json(name = "expiry") val expiry: String,
    @Json(name = "cvv") val cvv: String,
    @Json(name = "scheme") val cardType: String
) : Parcelable {

    /**
     * Reads the four strings in the same order that writeToParcel writes them, and throws if any
     * of them is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    val allDetails get() = "$cardNumber $displayExpiry $cvv"
    val displayCvv get() = cvv.takeIf { it.isNotBlank() } ?: "···"

    /**
     * A blank expiry falls back to six dots. The value needs at least four characters, and its
     * first two characters and those from index four on fill the resource.
     */
    val displayExpiry: String
        get() = (expiry.takeIf { it.isNotBlank() } ?: "······").let {

            ZipApp.context.getString(R.string.card_display_expire_date, it.substring(0, 2), it.substring(4))
        }

    /**
     * A blank number falls back to sixteen dots, split into four groups of four. Any characters
     * past the sixteenth are dropped.
     */
    val displayCardNumber: String
        get() = (cardNumber.takeIf { it.isNotBlank() } ?: "················").let {

            ZipApp.context.getString(
                R.string.card_displayed_card_number,
                it.substring(0, 4), it.substring(4, 8), it.substring(8, 12), it.substring(12, 16)
            )
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardNumber)
        parcel.writeString(expiry)
        parcel.writeString(cvv)
        parcel.writeString(cardType)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CardData> = object : Parcelable.Creator<CardData> {
            override fun createFromParcel(parcel: Parcel) = CardData(parcel)
            override fun newArray(size: Int): Array<CardData?> = arrayOfNulls(size)
        }

        /**
         * With every field blank, each display getter shows its dot placeholder.
         */
        val EMPTY = CardData("", "", "", "")
    }
}
