/*
 * Holds the Parcelable content of one info dialog. Title and body are required; a null button text
 * hides that button, and an iconDrawable takes precedence over the emoji.
 */
package co.syvelix.view.common

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InfoDialogModel(
    val emoji: String? = null,
    @DrawableRes val iconDrawable: Int? = null,
    val title: String,
    val body: String,
    val clickableText: String? = null,
    val primaryButtonText: String? = null,
    val secondaryButtonText: String? = null,
    val trackingPageName: String? = null
) : Parcelable
