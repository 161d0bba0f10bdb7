/*
 * Carries the display state of a dashboard carousel section of JTBDCarouselTile items. It holds a
 * view state, an optional error, the section data, and optional subjects that take click and
 * attach events.
 */
package co.syvelix.view.home.contentful

import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.data.model.service.contentful.explore.ExploreTile
import co.syvelix.data.model.service.contentful.explore.JTBDCarouselTile
import co.syvelix.view.common.ViewData
import co.syvelix.view.common.ViewState

import io.reactivex.subjects.PublishSubject

/**
 * The subjects are declared with in, so a subject typed for any supertype of CarouselTile or
 * ExploreTile fits. Every field except viewState defaults to null.
 */
data class DashboardJtbdSectionViewData(
    override val viewState: ViewState,
    override val exception: Throwable? = null,
    val carouselSection: CarouselSection<JTBDCarouselTile>? = null,
    val itemClickSubject: PublishSubject<in CarouselTile>? = null,
    val itemAttachSubject: PublishSubject<in ExploreTile>? = null
) : ViewData
