/*
 * Converts an optional ZipOrderItemType into the core ItemType by name, so a missing type stays
 * null and a named type maps to the ItemType constant with the same name.
 */
package co.syvelix.sdk.intra.internal.data.adapter

import co.syvelix.sdk.common.internal.di.FactoryHolder
import co.syvelix.sdk.core.internal.data.model.api.checkout.enums.ItemType
import co.syvelix.sdk.data.model.checkout.ZipOrderItemType

internal class ZipItemTypeAdapter private constructor(private val itemType: ZipOrderItemType?): ZipModelAdapter<ItemType?> {

    /**
     * The string from toString must exactly match an ItemType constant name, or valueOf throws
     * IllegalArgumentException.
     */
    override fun adapt(): ItemType? = itemType?.toString()?.let { ItemType.valueOf(it) }

    /**
     * The companion receives the private constructor; callers build adapters through its
     * getInstance.
     */
    companion object: FactoryHolder<ZipItemTypeAdapter, ZipOrderItemType?>(::ZipItemTypeAdapter)
}
