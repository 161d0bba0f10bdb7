/*
 * Describes a tile by three Int fields, drawableRes, titleRes and subtitleRes, alongside the id,
 * order and optional tracking fields that ContentModel requires; internalName stays null and
 * versionEnabled stays false.
 */
package co.syvelix.data.model.pojo.content

import co.syvelix.data.model.service.contentful.ContentModel

data class ShopSingleUseCardTileItem(
    override var id: String,
    override var order: Int,
    val drawableRes: Int,
    val titleRes: Int,
    val subtitleRes: Int,
    override val viewTrackingValue: String? = null,
    override val clickTrackingLabel: String? = null,
    override val clickTrackingValue: String? = null,
    override val viewTrackingLabel: String? = null
) : ContentModel {
    override val internalName: String? = null
    override val versionEnabled = false
}
