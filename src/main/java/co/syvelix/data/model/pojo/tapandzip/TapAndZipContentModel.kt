/*
 * Groups the before-activation tile content with the terms-and-conditions content, and each
 * defaults to a new instance built from its own constructor defaults. Parceling writes the two
 * records back to back, the tile first and the terms second. createFromParcel reads them in that
 * order, taking the tile through its CREATOR companion and the terms through parcelableCreator.
 */
package co.syvelix.data.model.pojo.tapandzip

import co.syvelix.data.model.parcelableCreator
import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class TapAndZipContentModel(
    @Json(name = "before_activation")
    val beforeActivation: TapAndZipBeforeActivationContentModel =
        TapAndZipBeforeActivationContentModel(),
    @Json(name = "terms_and_conditions")
    val termsAndConditions: TapAndZipTermsAndConditionsContentModel =
        TapAndZipTermsAndConditionsContentModel(),
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The nested writes pass flags 0 instead of forwarding the caller's flags.
            beforeActivation.writeToParcel(parcel, 0)
            termsAndConditions.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TapAndZipContentModel> {
        override fun createFromParcel(parcel: Parcel): TapAndZipContentModel {
            val cardTileContent = TapAndZipBeforeActivationContentModel.createFromParcel(parcel)
            val termsContent = parcelableCreator<TapAndZipTermsAndConditionsContentModel>().createFromParcel(parcel)
            return TapAndZipContentModel(
                requireNotNull(cardTileContent),
                requireNotNull(termsContent)
            )
        }

        override fun newArray(size: Int): Array<TapAndZipContentModel?> {
            return arrayOfNulls(size)
        }
    }
}
