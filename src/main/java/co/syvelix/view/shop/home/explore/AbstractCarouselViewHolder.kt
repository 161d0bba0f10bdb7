/*
 * Base for carousel view holders that serve as their own Picasso Target, with subclasses
 * configuring the background image request.
 */
package co.syvelix.view.shop.home.explore

import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.view.common.widgets.contentful.AbstractTargetViewHolder

import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target

abstract class AbstractCarouselViewHolder<T : CarouselTile, UI : CarouselItemUi<T>>(ui: UI) :
        AbstractTargetViewHolder(ui.container), CarouselItemUi<T>, Target {

    abstract fun RequestCreator.backgroundImageRequestConfig(): RequestCreator
}
