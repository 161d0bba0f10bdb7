/*
 * Carries just the id, order and optional tracking fields that ContentModel requires, with no
 * content of its own; internalName is fixed to null and versionEnabled to false.
 */
package co.syvelix.data.model.pojo.content

import co.syvelix.data.model.service.contentful.ContentModel

data class ShopSearchBarItem(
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
