/*
 * Parcelable content for the terms-and-conditions screen, stored in the data class
 * activateButtonLabel but read and written under the JSON key button_label. Omitted constructor
 * arguments default to string resources read through ZipApp.context when the object is built, so
 * that context must already be available; clickableCopy defaults to a fixed literal and
 * backgroundImageUrl to null.
 */
package co.syvelix.data.model.pojo.tapandzip

import android.os.Parcelable
import co.syvelix.R
import co.syvelix.ZipApp
import com.squareup.moshi.Json
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TapAndZipTermsAndConditionsContentModel(
    val title: String = ZipApp.context.getString(R.string.tap_and_zip_terms_and_conditions_title),
    val copy: String = ZipApp.context.getString(R.string.tap_and_zip_repayments_no_repayments_increase),
    @Json(name = "clickable_copy") val clickableCopy: String = "Tap & Zip Terms and Conditions.",
    @Json(name = "background_image_url") val backgroundImageUrl: String? = null,
    @Json(name = "button_label") val activateButtonLabel: String = ZipApp.context.getString(R.string.tap_and_zip_terms_and_conditions_button_text)
) : Parcelable
