/*
 * Shows search results as a list of typed sections, with one view holder per section type, and
 * forwards user actions through RxJava PublishSubjects. submitData stores the sections sorted by
 * type id and refreshes the whole list. getItemViewType exposes each section's type id,
 * onCreateViewHolder turns that id into a holder, and onBindViewHolder casts the section to the
 * class matching the holder. Binding reads the shared itemSections and currentSearchTerm.
 */
package co.syvelix.view.shop.search.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.data.model.pojo.search.SearchItemResult
import co.syvelix.data.model.service.ContentfulCategory
import co.syvelix.data.model.service.contentful.explore.CarouselTile
import co.syvelix.util.ZipLogger
import io.reactivex.subjects.PublishSubject

/**
 * Each subject defaults to a new instance. The fields are private, so a caller must pass its own
 * subjects to observe clicks.
 */
class SearchResultAdapter(
    private val storesClickSubject: PublishSubject<CarouselTile> = PublishSubject.create(),
    private val browseClickSubject: PublishSubject<ContentfulCategory> = PublishSubject.create(),
    private val searchItemClickSubject: PublishSubject<SearchItemResult> = PublishSubject.create(),
    private val dynamicStoresClickSubject: PublishSubject<SearchItemResult> =
        PublishSubject.create(),
    private val learnMoreActionSubject: PublishSubject<SectionAction> = PublishSubject.create(),
) : RecyclerView.Adapter<SearchResultItemViewHolder>(), ZipLogger {
    private var currentSearchTerm: String? = null
    /**
     * Created here rather than injected, and handed only to the stores carousel binding.
     */
    private val suggestedStoresItemAttachedSubject: PublishSubject<CarouselTile> =
        PublishSubject.create()

    // Sections are kept ordered by their type id
    private var itemSections: List<SearchItemSection> = listOf()
        set(value) {
            // sortedWith is stable, so sections with equal type ids keep their submitted order:
            // ids 3, 1, 3 become 1, 3, 3.
            field = value.sortedWith(sectionItemComparator)
            notifyDataSetChanged()
        }

    companion object {
        /**
         * Subtracting ids gives ascending order: ids 2 and 5 compare as -3, so 2 comes first.
         */
        val sectionItemComparator =
            Comparator<SearchItemSection> { recordA, recordB ->
                recordA.type.id - recordB.type.id
            }
    }

    init {
        // No stable ids are supplied, so every data change goes through the full
        // notifyDataSetChanged refresh in the setter.
        setHasStableIds(false)
    }

    fun submitData(
        data: List<SearchItemSection>,
        searchTerm: String? = null,
    ) {
        // Assigning runs the setter, which sorts the sections and notifies the adapter.
        itemSections = data
        currentSearchTerm = searchTerm
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SearchResultItemViewHolder =
        when (SearchItemSectionType.byId(viewType)) {
            SearchItemSectionType.STORES_CAROUSEL ->
                createSuggestedStoresCarouselViewHolder(parent)

            SearchItemSectionType.CATEGORIES_SECTION ->
                createBrowseGridViewHolder(parent)

            SearchItemSectionType.LIST_ITEMS ->
                createResultListItemViewHolder(parent)

            SearchItemSectionType.LEARN_MORE_SECTION ->
                createLearnMoreItemViewHolder(parent)

            SearchItemSectionType.DYNAMIC_STORES_CAROUSEL ->
                createDynamicSuggestedStoresCarouselViewHolder(parent)

            else -> {
                // Ids without a holder factory fail fast instead of producing a blank row.
                throw UnsupportedOperationException()
            }
        }

    override fun getItemCount() = itemSections.size

    override fun onBindViewHolder(
        holder: SearchResultItemViewHolder,
        position: Int,
    ) {
        // The sorted list is the one getItemViewType read, so the holder matches this section's
        // type id. The cast below fails if a section's class disagrees with its type id.
        val sectionItem = itemSections[position]

        when (holder) {
            is StoresCarouselViewHolder ->
                (sectionItem as SearchItemStores).bindSuggestedShopsViewHolder(
                    holder,
                    storesClickSubject,
                    suggestedStoresItemAttachedSubject,
                )

            is DynamicStoresCarouselViewHolder ->
                (sectionItem as SearchItemDynamicStores).bindDynamicShopsViewHolder(
                    holder,
                    dynamicStoresClickSubject,
                )

            is CategoryGridViewHolder ->
                (sectionItem as SearchItemBrowseCategories).bindBrowseCategoriesViewHolder(
                    holder,
                    browseClickSubject,
                )

            is SearchListResultsItemViewHolder ->
                (sectionItem as SearchItemListSection).bindSearchItemViewHolder(
                    holder,
                    searchItemClickSubject,
                    currentSearchTerm,
                )

            is LearnMoreSectionItemViewHolder ->
                (sectionItem as SearchLearnMoreSection).bindLearnMoreViewHolder(
                    holder,
                    learnMoreActionSubject,
                )
        }
    }

    override fun onViewRecycled(holder: SearchResultItemViewHolder) {
        super.onViewRecycled(holder)
        (holder as? SearchResultClickableViewHolder)?.recycle()
    }

    override fun getItemViewType(position: Int): Int = itemSections[position].type.id
}
