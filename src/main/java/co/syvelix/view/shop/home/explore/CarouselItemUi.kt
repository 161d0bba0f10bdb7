/*
 * Carousel tile layout contract: an image view, a root container, and binding of a tile into them.
 */
package co.syvelix.view.shop.home.explore

import android.view.ViewGroup
import android.widget.ImageView

import co.syvelix.data.model.service.contentful.explore.CarouselTile

import org.jetbrains.anko.AnkoComponent

interface CarouselItemUi<T : CarouselTile> : AnkoComponent<ViewGroup> {

    val imageIv: ImageView

    val container: ViewGroup

    fun bindContent(item: T)
}
