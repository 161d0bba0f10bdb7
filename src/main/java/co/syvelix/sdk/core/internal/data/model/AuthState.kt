/*
 * Holds an authentication token set that moves between JSON, through dataModule, and Android
 * Parcels. The parcel constructor and writeToParcel must keep the same field order, because a
 * Parcel is read back by position.
 */
package co.syvelix.sdk.core.internal.data.model

import android.os.Parcel
import android.os.Parcelable
import co.syvelix.sdk.core.internal.module.dataModule
import com.squareup.moshi.Json
import se.ansman.kotshi.JsonSerializable

@JsonSerializable
data class AuthState(
    @Json(name = "id_token") val idToken: String? = null,
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String,
    @Json(name = "expires_in") val expiresIn: Int,
    @Json(name = "token_type") val tokenType: String,
) : Parcelable {

    fun toJsonSerializedString(): String = dataModule.toJson(this)

    /**
     * Reads fields in the order writeToParcel writes them. A null for any required string makes
     * requireNotNull throw IllegalArgumentException, so no half-built state is created.
     */
    constructor(
        parcel: Parcel,
    ) : this(
        idToken = parcel.readString(),
        accessToken = requireNotNull(parcel.readString()),
        refreshToken = requireNotNull(parcel.readString()),
        expiresIn = parcel.readInt(),
        tokenType = requireNotNull(parcel.readString()),
    )

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // idToken may be null here; readString returns it as null again on the way back.
        parcel.writeString(idToken)
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeInt(expiresIn)
        parcel.writeString(tokenType)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun fromJsonSerializedString(json: String?): AuthState? =
            dataModule.fromJson(json, AuthState::class.java)

        @JvmField
        val CREATOR: Parcelable.Creator<AuthState> = object : Parcelable.Creator<AuthState> {
            override fun createFromParcel(parcel: Parcel): AuthState = AuthState(parcel)

            override fun newArray(size: Int): Array<AuthState?> = arrayOfNulls(size)
        }
    }
}
