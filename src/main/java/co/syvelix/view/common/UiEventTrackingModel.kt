/*
 * Holds the analytics page, plus an optional label and value, used when logging an event.
 */
package co.syvelix.view.common

data class UiEventTrackingModel(val page: String, val label: String? = null, val value: String? = null)
