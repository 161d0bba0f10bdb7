package co.syvelix.sdk.intra.data.model

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.error.displayErrorSubType
import co.syvelix.sdk.core.internal.error.displayErrorType
import co.syvelix.sdk.core.internal.error.errorMessage

/**
 * A model that represents a Zip SDK error.
 *
 * @property errorType Indicates the type of error that is encountered during checkout.
 * @property errorSubType Indicates the sub type of error that is encountered during checkout.
 * @property errorMessage The message that describes why checkout has failed.
 */
data class ZipSDKError(
    val errorType: String,
    val errorSubType: String,
    val errorMessage: String
) : Parcelable {

    /**
     * All three fields are derived from one internal error string.
     */
    internal constructor(internalError: String) : this(
        errorType = internalError.displayErrorType,
        errorSubType = internalError.displayErrorSubType,
        errorMessage = internalError.errorMessage,
    )

    override fun describeContents(): Int = 0

    /**
     * The write order must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(errorType)
        writeString(errorSubType)
        writeString(errorMessage)
    }

    /**
     * Named CREATOR so the companion becomes the static field Parcelable needs.
     */
    companion object CREATOR : Parcelable.Creator<ZipSDKError> {
        /**
         * All three fields are non-null, so a null string read here throws.
         */
        override fun createFromParcel(parcel: Parcel) = ZipSDKError(
            errorType = parcel.readString()!!,
            errorSubType = parcel.readString()!!,
            errorMessage = parcel.readString()!!
        )

        override fun newArray(size: Int): Array<ZipSDKError?> = arrayOfNulls(size)
    }
}
