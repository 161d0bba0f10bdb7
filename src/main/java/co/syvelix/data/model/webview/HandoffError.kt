/*
 * Parcelable error detail for a handoff, with an optional message and an optional event.
 */
package co.syvelix.data.model.webview

import android.os.Parcelable
import co.syvelix.data.model.Event
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HandoffError(
    var message: String? = null,
    var event: Event? = null
): Parcelable
