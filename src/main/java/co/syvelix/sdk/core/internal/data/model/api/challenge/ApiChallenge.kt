/*
 * Parcelable challenge record that pairs a challenge type with its id string.
 */
package co.syvelix.sdk.core.internal.data.model.api.challenge

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ApiChallenge(
    val type: ApiChallengeType,
    val id: String
) : Parcelable
