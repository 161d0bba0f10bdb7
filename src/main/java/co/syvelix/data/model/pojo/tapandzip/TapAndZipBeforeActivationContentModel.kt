/*
 * Holds the content of the tile shown before activation, read from JSON by Moshi field names and
 * passed between Android components as a Parcelable. Each text field falls back to a string
 * resource, and the item list falls back to defaultMoreInfoItemsList, when the constructor omits
 * it. writeToParcel and CREATOR.createFromParcel must stay in step: fields go out and come back in
 * one fixed order, with the list written as a count followed by that many item records.
 */
package co.syvelix.data.model.pojo.tapandzip

import co.syvelix.data.model.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import co.syvelix.R
import co.syvelix.ZipApp

import com.squareup.moshi.Json

/**
 * Defaults resolve through ZipApp.context each time an instance is built without them, so the
 * context must be ready before that happens.
 */
data class TapAndZipBeforeActivationContentModel(
    @Json(name = "card_small_title")
    val cardSmallTitle: String = ZipApp.context.getString(R.string.tap_and_zip_tile_caption_title),
    @Json(name = "card_large_title")
    val cardLargeTitle: String = ZipApp.context.getString(R.string.tap_and_zip_tile_title),
    @Json(name = "card_copy")
    val cardCopy: String = ZipApp.context.getString(R.string.tap_and_zip_tile_body),
    @Json(name = "card_button_label")
    val cardButtonLabel: String = ZipApp.context.getString(R.string.tap_and_zip_tile_button_label),
    @Json(name = "card_background_image_url")
    val cardImageUrl: String? = null,
    @Json(name = "more_info_items")
    val moreInfoItems: List<TapAndZipInitialBenefitsItemContentModel> = defaultMoreInfoItemsList,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(cardSmallTitle)
            writeString(cardLargeTitle)
            writeString(cardCopy)
            writeString(cardButtonLabel)
            writeString(cardImageUrl)
            // The size goes first so the reader knows how many records follow; with the three
            // default items the parcel holds 3 and then three item records.
            writeInt(moreInfoItems.size)
            moreInfoItems.forEach { item ->
                item.writeToParcel(parcel, 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<TapAndZipBeforeActivationContentModel> {
        override fun createFromParcel(parcel: Parcel): TapAndZipBeforeActivationContentModel {
            val cardSmallTitle = parcel.readString()
            val cardLargeTitle = parcel.readString()
            val cardCopy = parcel.readString()
            val cardButtonLabel = parcel.readString()
            val cardImageUrl = parcel.readString()
            val moreInfoItemsSize = parcel.readInt()
            val moreInfoItems = mutableListOf<TapAndZipInitialBenefitsItemContentModel>()
            repeat(moreInfoItemsSize) {
                moreInfoItems.add(parcelableCreator<TapAndZipInitialBenefitsItemContentModel>().createFromParcel(parcel))
            }
            // The four text fields must read back non-null or requireNotNull throws
            // IllegalArgumentException, while cardImageUrl may stay null.
            return TapAndZipBeforeActivationContentModel(
                requireNotNull(cardSmallTitle),
                requireNotNull(cardLargeTitle),
                requireNotNull(cardCopy),
                requireNotNull(cardButtonLabel),
                cardImageUrl,
                moreInfoItems
            )
        }

        override fun newArray(size: Int): Array<TapAndZipBeforeActivationContentModel?> {
            return arrayOfNulls(size)
        }
    }
}
