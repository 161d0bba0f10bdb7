/*
 * Turns a carousel section UI into a view holder by delegating every interface member to it.
 */
package co.syvelix.view.common.widgets.contentful

class CarouselSectionViewHolder(
    carouselSectionUI: CarouselSectionViewUI
) :
    ContentItemViewHolder(carouselSectionUI.container),
    CarouselSectionViewUI by carouselSectionUI
