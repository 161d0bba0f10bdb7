package co.syvelix.view.shop.home

import co.syvelix.data.model.service.contentful.ContentModel
import co.syvelix.data.model.service.contentful.explore.CarouselSection
import co.syvelix.util.rangeVisibleIn
import co.syvelix.view.shop.home.explore.ShopsItemAdapter

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.merge

class ExploreVisibleTilesMapper(
	val fragment: ShopHomeFragment
) : Function<Boolean, ObservableSource<out ContentModel>> {

	/**
	 * Requires fragment.adapter to be set. The ready flag is not read: each call takes the current
	 * visible range. A tile arriving both here and through exploreTileAttachSubject passes once,
	 * keyed by ContentIdMapper.
	 */
	override fun apply(ready: Boolean): ObservableSource<out ContentModel> =
		fragment.adapter!!.run shopsAdapter@{
			// With no visible range, only attach events flow.
			rangeVisibleIn(shopItems, fragment.exploreRV)?.run {
				// Visible carousel sections are loaded on demand; the other visible items are emitted first as they are
				val (sectionPositions, regularPositions) =
					partition { shopItems[it] is CarouselSection<*> }
				sectionPositions.map {
					Observable.defer(ExploreCarouselCallable(it, this@shopsAdapter, this@ExploreVisibleTilesMapper))
					.retryWhen(ExploreLayoutChangeTrigger(this@shopsAdapter, this@ExploreVisibleTilesMapper))
				}.merge().startWith(regularPositions.map { shopItems[it] as ContentModel }) ?: Observable.empty<ContentModel>()
			} ?: Observable.empty()
		}
		.mergeWith(fragment.shopViewModel.exploreTileAttachSubject)
		.distinct(ContentIdMapper)
}
