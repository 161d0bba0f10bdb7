/*
 * Builds RecyclerView view holders for the search result sections and binds section data to them.
 * Factory functions wrap an Anko section UI in a matching holder, and extension functions on each
 * section type then set its title, install a new child adapter on the holder's inner RecyclerView,
 * and route user clicks into PublishSubjects supplied by the caller. Every bind function catches
 * exceptions and passes them to logNonFatalException.
 */
package co.syvelix.view.shop.search.adapter

import android.view.View
import android.view.ViewGroup

import co.syvelix.R
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.util.clickableText
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttle
import co.syvelix.view.shop.home.explore.ShopsCarouselAdapter
import co.syvelix.view.shop.search.sections.browse.CategoryResultItemAdapter
import co.syvelix.view.shop.search.sections.browse.SearchCategorySectionUIImpl
import co.syvelix.view.shop.search.sections.learn.SearchLearnMoreSectionUIImpl
import co.syvelix.view.shop.search.sections.list.SearchItemsListUIImpl
import co.syvelix.view.shop.search.sections.list.SearchListItemAdapter
import co.syvelix.view.shop.search.sections.stores.DynamicStoresAdapter
import co.syvelix.view.shop.search.sections.stores.DynamicStoresSectionViewUiImpl
import co.syvelix.view.shop.search.sections.stores.SuggestedStoresSectionViewImpl

import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext

/**
 * The UI is built with attachToParent set to false because RecyclerView attaches item views
 * itself; the other factories below follow the same pattern.
 */
fun createSuggestedStoresCarouselViewHolder(parent: ViewGroup): StoresCarouselViewHolder {
    val ui = SuggestedStoresSectionViewImpl(AnkoContext.createReusable(parent.context, parent, false))
    return StoresCarouselViewHolder(ui)
}

fun createDynamicSuggestedStoresCarouselViewHolder(parent: ViewGroup): DynamicStoresCarouselViewHolder {
    val ui = DynamicStoresSectionViewUiImpl(AnkoContext.createReusable(parent.context, parent, false))
    return DynamicStoresCarouselViewHolder(ui)
}

fun createBrowseGridViewHolder(parent: ViewGroup): CategoryGridViewHolder {
    val ui = SearchCategorySectionUIImpl(AnkoContext.createReusable(parent.context, parent, false))
    return CategoryGridViewHolder(ui)
}

fun createResultListItemViewHolder(parent: ViewGroup): SearchListResultsItemViewHolder {
    val ui = SearchItemsListUIImpl(AnkoContext.createReusable(parent.context, parent, false))
    return SearchListResultsItemViewHolder(ui)
}

fun createLearnMoreItemViewHolder(parent: ViewGroup): LearnMoreSectionItemViewHolder {
    val ui = SearchLearnMoreSectionUIImpl(AnkoContext.createReusable(parent.context, parent, false))
    return LearnMoreSectionItemViewHolder(ui)
}

/**
 * Clicks and attach events from carousel tiles go to the two subjects through
 * ShopsCarouselAdapter.
 */
fun SearchItemStores.bindSuggestedShopsViewHolder(
        holder: StoresCarouselViewHolder,
        itemClickSubject: PublishSubject<CarouselTile>,
        itemAttatchedSubject: PublishSubject<CarouselTile>
) {
    val section = this.section
    val container = holder.container
    try {
        container.apply {
            // A null heading keeps whatever text the title view already had, but the title is
            // still made visible.
            section.heading?.let {
                holder.titleTV.text = it
            }
            holder.titleTV.visibility = View.VISIBLE
            // Null or empty carousels leave carouselRV's current adapter untouched.
            section.carousels?.takeIf { it.isNotEmpty() }?.let { carousels ->
                holder.carouselRV.adapter = ShopsCarouselAdapter(itemClickSubject, itemAttatchedSubject).apply {
                    carouselItems = carousels
                }
            }
        }
    } catch (e: Exception) {
        // Rethrow outside production builds; otherwise log as non-fatal.
        if ("production" != "production") throw e
        logNonFatalException(e)
    }
}

/**
 * Here the section is the list of results itself, and tapped results go to itemClickSubject.
 */
fun SearchItemDynamicStores.bindDynamicShopsViewHolder(
        holder: DynamicStoresCarouselViewHolder,
        itemClickSubject: PublishSubject<SearchItemResult>
) {
    this.section
    val container = holder.container
    try {
        container.apply {
            sectionTitle?.let {
                holder.titleTV.text = it
            }
            // The title is hidden for an empty section, yet an adapter is still installed with the
            // empty list.
            holder.titleTV.visibility = if (section.isEmpty()) View.GONE else View.VISIBLE
            holder.carouselRV.adapter = DynamicStoresAdapter(itemClickSubject).apply {
                carouselItems = section
            }
        }
    } catch (e: Exception) {
        // Rethrow outside production builds; otherwise log as non-fatal.
        if ("production" != "production") throw e
        logNonFatalException(e)
    }
}

/**
 * The categories are shown in listItemRv, and a tapped category is sent to itemClickSubject.
 */
fun SearchItemBrowseCategories.bindBrowseCategoriesViewHolder(
        holder: CategoryGridViewHolder,
        itemClickSubject: PublishSubject<ContentfulCategory>
) {
    val categories = this.categories
    val sectionTitle = this.sectionTitle
    val container = holder.container
    try {
        container.apply {
            // A null title leaves the title view's visibility as it was.
            if (sectionTitle != null) {
                holder.titleTV.text = sectionTitle
                holder.titleTV.visibility = View.VISIBLE
            }
            holder.listItemRv.adapter = CategoryResultItemAdapter(itemClickSubject).apply {
                categoryItems = categories
            }
        }
    } catch (e: Exception) {
        // Rethrow outside production builds; otherwise log as non-fatal.
        if ("production" != "production") throw e
        logNonFatalException(e)
    }
}

/**
 * searchTerm is handed to SearchListItemAdapter together with the items.
 */
fun SearchItemListSection.bindSearchItemViewHolder(
        holder: SearchListResultsItemViewHolder,
        itemClickSubject: PublishSubject<SearchItemResult>,
        searchTerm: String?
) {
    val items = this.items
    val sectionTitle = this.sectionTitle
    val container = holder.container
    try {
        container.apply {
            // The title is shown only when there is at least one item and a non-null title;
            // otherwise its visibility is left unchanged.
            if (items.isNotEmpty() && sectionTitle != null) {
                holder.titleTV.text = sectionTitle
                holder.titleTV.visibility = View.VISIBLE
            }
            holder.listItemsRv.adapter = SearchListItemAdapter(itemClickSubject, searchTerm).apply {
                itemsList = items
            }
        }
    } catch (e: Exception) {
        // Rethrow outside production builds; otherwise log as non-fatal.
        if ("production" != "production") throw e
        logNonFatalException(e)
    }
}

/**
 * Both the learn-more link and the close button emit into the same subject, and a SectionAction
 * value tells them apart.
 */
fun SearchLearnMoreSection.bindLearnMoreViewHolder(
        holder: LearnMoreSectionItemViewHolder,
        learnMoreActionSubject: PublishSubject<SectionAction>
) {
    val container = holder.container
    try {
        holder.learnMoreTV.clickableText(container.context.getString(R.string.learn_more), R.string.learn_more) {
            learnMoreActionSubject.onNext(SectionAction.CLICK_ACTION)
        }

        // The holder's compositeDisposable owns the close-button subscription. Each bind adds
        // another subscription, so the disposable must be cleared before rebinding, or a single
        // tap emits CLOSE_ACTION more than once.
        with(holder.compositeDisposable) {
            this += holder.closeButton.clicks()
                    .throttle()
                    .subscribe {
                        learnMoreActionSubject.onNext(SectionAction.CLOSE_ACTION)
                    }
        }
    } catch (e: Exception) {
        // Rethrow outside production builds; otherwise log as non-fatal.
        if ("production" != "production") throw e
        logNonFatalException(e)
    }
}
