/*
 * Holds the tracking and clip data labels stored as a copy button's tag.
 */
package co.syvelix.view.shop.vcn

data class CopyCardViewMeta(
    val trackingLabel: String,
    val clipDataLabel: String
)
