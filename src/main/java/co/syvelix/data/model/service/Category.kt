/*
 * A store category result whose URL comes from a string resource filled with its id.
 */
package co.syvelix.data.model.service

import co.syvelix.R
import co.syvelix.ZipApp

data class Category(val id: String, val seoName: String) : StoresResult(seoName) {
    override val storesResultUrl: String = ZipApp.context.getString(R.string.shop_web_category_prefix, id)
    /**
     * Hashes the class name joined with the id, so equal ids always give the same item id.
     */
    override val itemId = "${javaClass.simpleName}$id".hashCode().toLong()

    override val itemViewType = 0
    override val headerText = "CATEGORIES"

    override fun toString(): String = "Category(id=$id, seoName=$seoName)"
}
