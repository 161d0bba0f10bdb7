/*
 * Holds two internal top-margin constants for the pay icon, one for the barcode case.
 */
package co.syvelix.view.instore.v2.card

internal const val TOP_MARGIN_PAY_ICON = 85
internal const val TOP_MARGIN_PAY_ICON_WITH_BARCODE = 30
