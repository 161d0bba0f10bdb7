/*
 * Parcelable handoff record: link, optional product and parameters, response code, success flag,
 * event and error.
 */
package co.syvelix.data.model.webview

import android.os.Parcelable
import co.syvelix.data.model.Event
import co.syvelix.data.model.service.ProductType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Handoff(
    var product: ProductType? = null,
    val link: String,
    val params: Map<String, String>? = null,
    var responseCode: Int = 0,
    val success: Boolean = true,
    var event: Event,
    var error: HandoffError? = null
): Parcelable {
    /**
     * A nonzero code means there is a payload: 401 gives true, and the default 0 gives false.
     */
    val hasPayload
        get() = responseCode != 0
}
