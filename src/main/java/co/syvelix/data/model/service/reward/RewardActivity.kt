/*
 * A parcelable reward activity whose fields are all nullable.
 */
package co.syvelix.data.model.service.reward

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RewardActivity(
    val balance: Double?,
    val currency: String?,
    val deepLink: String?,
    val foregroundImageUrl: String?,
    val subtitle: String?,
    val title: String?,
): Parcelable, DataValidation {
    /**
     * Only balance, title and subtitle are required; currency, deepLink and the image may be null.
     */
    override fun isValidData(): Boolean = balance != null && title != null && subtitle != null
}
