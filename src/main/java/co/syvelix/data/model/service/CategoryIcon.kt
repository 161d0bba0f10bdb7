/*
 * A selectable category with a name and an icon URL; Default has no id and blank text.
 */
package co.syvelix.data.model.service

import com.caverock.androidsvg.SVG

data class CategoryIcon(val id: String?, val name: String, val url: String) : SelectableCategory() {
    /**
     * The parsed icon is cached here, outside the constructor, so equals and toString ignore it.
     */
    var svg: SVG? = null

    companion object {
        val Default = CategoryIcon(null, "", "")
    }

    override fun toString(): String = "CategoryIcon(id=$id, name=$name, url=$url)"
}
