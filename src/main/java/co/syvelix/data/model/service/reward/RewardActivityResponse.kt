/*
 * Holds activity sections read from the JSON key "lists".
 */
package co.syvelix.data.model.service.reward

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RewardActivityResponse(
   @Json(name = "lists") val activitySections: List<RewardActivitySection>
): Parcelable {
    /**
     * Recomputed on every access: all sections' activities in order, dropping those that fail
     * isValidData.
     */
    val flattenActivities: List<RewardActivity> get() {
        return activitySections.flatMap { it.activities }.filter { it.isValidData() }
    }
}
