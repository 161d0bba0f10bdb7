/*
 * Holds a shop header's title plus the id, order and tracking fields that ContentModel requires;
 * internalName is always null and versionEnabled always false.
 */
package co.syvelix.data.model.pojo.content

import co.syvelix.data.model.service.contentful.ContentModel

data class ShopHeaderItem(
    val title: String,
    override var id: String,
    override var order: Int,
    override val viewTrackingValue: String? = null,
    override val clickTrackingLabel: String? = null,
    override val clickTrackingValue: String? = null,
    override val viewTrackingLabel: String? = null
) : ContentModel {
    override val internalName: String? = null
    override val versionEnabled = false
}
