/*
 * Holds the state behind an in-store barcode view and flattens it into a Parcel so it can be
 * restored later. writeToParcel emits the fields in declaration order, and
 * CREATOR.createFromParcel reads them back in that order straight into the constructor, since a
 * Parcel stores no field names. Adding or reordering a field means changing both methods together.
 */
package co.syvelix.data.model.pojo.instore

import co.syvelix.data.model.parcelableCreator
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.view.common.ViewState

/**
 * productType defaults to the account's type but is stored on its own, so a restored model keeps
 * whatever value was written even if the two differ.
 */
data class InStoreModel(
    var viewState: ViewState = ViewState.CONTENT,

    var account: Account,

    val productType: ProductType = account.productType,

    var expiryTime: Long = 0,

    var barcodeToken: String? = null,

    var bitmapInCard: Bitmap? = null,

    var bitmapFullscreen: Bitmap? = null,

    var sessionId: String? = null,

    var showPaymentSelector: Boolean = false

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums are stored by name and restored with valueOf, which throws if the name is not in
        // the enum.
        parcel.writeString(viewState.name)
        account.writeToParcel(parcel, 0)
        parcel.writeString(productType.name)
        parcel.writeLong(expiryTime)
        parcel.writeString(barcodeToken)
        // Each bitmap is preceded by a presence flag
        val bitmapInCard = bitmapInCard
        if (bitmapInCard != null) {
            parcel.writeInt(1)
            bitmapInCard.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val bitmapFullscreen = bitmapFullscreen
        if (bitmapFullscreen != null) {
            parcel.writeInt(1)
            bitmapFullscreen.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(sessionId)
        // Booleans travel as 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (showPaymentSelector) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InStoreModel> {
        override fun createFromParcel(parcel: Parcel): InStoreModel {
            return InStoreModel(
                ViewState.valueOf(parcel.readString()!!),
                parcelableCreator<Account>().createFromParcel(parcel) as Account,
                ProductType.valueOf(parcel.readString()!!),
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Bitmap.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Bitmap.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<InStoreModel?> {
            return arrayOfNulls(size)
        }
    }
}
