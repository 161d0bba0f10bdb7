/*
 * Carries a wallet token record and its optional device details between Android components by
 * flattening them into a Parcel and rebuilding them from it. Each class writes its fields in a
 * fixed order in writeToParcel, and its Parcel constructor reads them back in that same order, so
 * the two must always be edited together. The token's device is written inline behind an int flag,
 * not as a separate parcelable reference. TokenServiceProvider follows the same pattern but
 * requires every field to be non-null.
 */
package co.syvelix.data.model.service

import android.os.Parcel
import android.os.Parcelable

data class DigitalWalletToken(
    val createdTime: String?,
    val device: Device?,
    val fulfillmentStatus: String?,
    val issuerEligibilityDecision: String?,
    val lastModifiedTime: String?,
    val state: String?,
    val token: String?,
    val tokenReferenceId: String?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel holds no field names,
     * so any mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // presence flag precedes the optional device
        if (parcel.readInt() != 0) Device.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(createdTime)
        // Writes 1 followed by the device's own fields, or only 0 when it is absent; the
        // constructor reads this int to decide whether device data follows.
        if (device != null) {
            dest.writeInt(1)
            device.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // These strings come after the device block, so a reader that skipped the flag would
        // misread all of them.
        dest.writeString(fulfillmentStatus)
        dest.writeString(issuerEligibilityDecision)
        dest.writeString(lastModifiedTime)
        dest.writeString(state)
        dest.writeString(token)
        dest.writeString(tokenReferenceId)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which Android's Parcelable machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DigitalWalletToken> {
            override fun createFromParcel(dest: Parcel): DigitalWalletToken {
                return DigitalWalletToken(dest)
            }

            override fun newArray(size: Int): Array<DigitalWalletToken?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Device(
        val deviceId: String?,
        val ipAddress: String?,
        val languageCode: String?,
        val location: String?,
        val name: String?,
        val phoneNumber: String?,
        val type: String?,
    ) : Parcelable {
        /**
         * Seven reads match the seven writes in writeToParcel, and each may yield null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deviceId)
            dest.writeString(ipAddress)
            dest.writeString(languageCode)
            dest.writeString(location)
            dest.writeString(name)
            dest.writeString(phoneNumber)
            dest.writeString(type)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Device> {
                override fun createFromParcel(dest: Parcel): Device {
                    return Device(dest)
                }

                override fun newArray(size: Int): Array<Device?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class TokenServiceProvider(
        val panReferenceId: String,
        val tokenAssurancelevel: String,
        val tokenEligibilityDecision: String,
        val tokenReferenceId: String,
        val tokenRequestorId: String,
        val tokenRequestorName: String,
        val tokenScore: String,
        val tokenType: String,
    ) : Parcelable {
        /**
         * Each read uses !!, so a null or missing string in the parcel throws NullPointerException
         * instead of building an object.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        /**
         * The fields are non-null, so this writer never produces the nulls the constructor
         * rejects.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(panReferenceId)
            dest.writeString(tokenAssurancelevel)
            dest.writeString(tokenEligibilityDecision)
            dest.writeString(tokenReferenceId)
            dest.writeString(tokenRequestorId)
            dest.writeString(tokenRequestorName)
            dest.writeString(tokenScore)
            dest.writeString(tokenType)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TokenServiceProvider> {
                override fun createFromParcel(dest: Parcel): TokenServiceProvider {
                    return TokenServiceProvider(dest)
                }

                override fun newArray(size: Int): Array<TokenServiceProvider?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
