/*
 * Describes a content tile holding only a zip-pay flag, with its id defaulting to a shared
 * companion value and its tracking fields to null.
 */
package co.syvelix.data.model.pojo.content

import co.syvelix.data.model.service.contentful.ContentModel

data class ShopTapAndZipTileItem(
    val hasZipPay: Boolean,
    override var id: String = defaultId,
    override var order: Int = 0,
    override val viewTrackingValue: String? = null,
    override val clickTrackingLabel: String? = null,
    override val clickTrackingValue: String? = null,
    override val viewTrackingLabel: String? = null
) : ContentModel {

    override val internalName: String? = null
    override val versionEnabled = false

    companion object {
        /**
         * Mutable, so reassigning it changes the id of tiles built afterwards.
         */
        var defaultId = "shopsTapAndZipTileItem"
    }
}
