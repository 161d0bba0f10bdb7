/*
 * Pairs two TapAndZipContentModel variants, a and b, and parcels them by writing a and then b,
 * each as its own full record. createFromParcel reads them back in that same order, so changing
 * the order on one side alone would give each variant the other's content.
 */
package co.syvelix.data.model.pojo.tapandzip

import android.os.Parcel
import android.os.Parcelable

data class TapAndZipContentExperimentModel(
    val a: TapAndZipContentModel,
    val b: TapAndZipContentModel
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            a.writeToParcel(parcel, 0)
            b.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<TapAndZipContentExperimentModel> {
        override fun createFromParcel(parcel: Parcel): TapAndZipContentExperimentModel {
            val variantA = TapAndZipContentModel.createFromParcel(parcel)
            val variantB = TapAndZipContentModel.createFromParcel(parcel)
            return TapAndZipContentExperimentModel(requireNotNull(variantA), requireNotNull(variantB))
        }

        override fun newArray(size: Int): Array<TapAndZipContentExperimentModel?> {
            return arrayOfNulls(size)
        }
    }
}
