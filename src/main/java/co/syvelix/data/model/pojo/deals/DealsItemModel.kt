/*
 * Holds one deal's display text, link, optional images and merchant name.
 */
package co.syvelix.data.model.pojo.deals

data class DealsItemModel(
    val title: String,
    val subtitle: String,
    val url: String,
    val logoImageUrl: String?,
    val backgroundImageUrl: String?,
    val merchantName: String
)
