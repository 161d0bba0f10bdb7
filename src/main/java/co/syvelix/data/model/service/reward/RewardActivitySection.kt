/*
 * Holds a titled list of reward activities that can be passed between Android components as a
 * Parcelable.
 */
package co.syvelix.data.model.service.reward

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RewardActivitySection(
    val title: String,
    @Json(name = "entries")
    val activities: List<RewardActivity>
) : Parcelable
