/*
 * Shared handoff constants: a blank default and an unauthorised failure with code 401.
 */
@file:JvmName("HandoffKt")

package co.syvelix.data.model.webview

import co.syvelix.data.model.Event
import java.net.HttpURLConnection

val EMPTY_HANDOFF = Handoff(link = "", event = Event.UNKNOWN)

/**
 * hasPayload is true here because responseCode is 401.
 */
val UNAUTHORISED_HANDOFF = Handoff(
    link = "",
    responseCode = HttpURLConnection.HTTP_UNAUTHORIZED,
    success = false,
    event = Event.UNAUTHORISED
)
