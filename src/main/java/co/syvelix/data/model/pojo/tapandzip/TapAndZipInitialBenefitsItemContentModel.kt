/*
 * Parcelable benefit item parsed from JSON, with a fallback bundled icon chosen by list position.
 */
package co.syvelix.data.model.pojo.tapandzip

import android.os.Parcelable
import co.syvelix.R
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TapAndZipInitialBenefitsItemContentModel(
    val title: String,
    val copy: String,
    @Json(name = "icon_url") val iconUrl: String? = null
) : Parcelable {
    /**
     * Indices 0 to 2 pick the matching drawable; any other value, e.g. 3 or -1, reuses the first
     * one.
     */
    fun defaultIconRes(index: Int): Int =
        when (index) {
            0 -> R.drawable.ic_tap_and_zip_benefits_1
            1 -> R.drawable.ic_tap_and_zip_benefits_2
            2 -> R.drawable.ic_tap_and_zip_benefits_3
            else -> R.drawable.ic_tap_and_zip_benefits_1
        }
}
