/*
 * Groups the four VCN error texts plus tool tips, with resource defaults for any field missing
 * from JSON. The init tags each content with its VCNErrorType. Parceling writes the parts one
 * after another in a fixed order that CREATOR reads back by position.
 */
package co.syvelix.data.model.pojo.vcn

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json

data class VCNMessagingErrorsModel(

    val blocked: VCNErrorMessageContent = getDefaultVCNBlockedContent(),

    @Json(name = "bundled_order")
    val bundledOrder: VCNErrorMessageContent = getDefaultVCNBundledContent(),

    val general: VCNErrorMessageContent = getDefaultVCNGenericContent(),

    val unsupported: VCNErrorMessageContent = getDefaultVCNUnsupportedContent(),

    @Json(name = "tool_tip_messages")
        val toolTipMessages: VCNToolTipMessages = getDefaultVCNToolTip()

    ) : Parcelable {

    /**
     * Runs after both JSON parsing and parcel recreation, which is how type comes back, since
     * content parcels leave it out.
     */
    init {
        blocked.type = VCNErrorType.BLOCKED
        bundledOrder.type = VCNErrorType.BUNDLED_ORDER
        unsupported.type = VCNErrorType.UNSUPPORTED
        general.type = VCNErrorType.GENERAL
    }
    /**
     * The order blocked, bundledOrder, general, unsupported, toolTipMessages must match the
     * constructor's parameter order used in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        blocked.writeToParcel(parcel, 0)
        bundledOrder.writeToParcel(parcel, 0)
        general.writeToParcel(parcel, 0)
        unsupported.writeToParcel(parcel, 0)
        toolTipMessages.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VCNMessagingErrorsModel> {
        /**
         * Each createFromParcel call consumes the next fields from the same parcel, so the four
         * content reads fill blocked, bundledOrder, general and unsupported in turn.
         */
        override fun createFromParcel(parcel: Parcel): VCNMessagingErrorsModel {


            // Arg order matters!
            return VCNMessagingErrorsModel(
                VCNErrorMessageContent.CREATOR.createFromParcel(parcel),
                VCNErrorMessageContent.CREATOR.createFromParcel(parcel),
                VCNErrorMessageContent.CREATOR.createFromParcel(parcel),
                VCNErrorMessageContent.CREATOR.createFromParcel(parcel),
                VCNToolTipMessages.CREATOR.createFromParcel(parcel),
            )
        }

        override fun newArray(size: Int): Array<VCNMessagingErrorsModel?> {
            return arrayOfNulls(size)
        }
    }
}
