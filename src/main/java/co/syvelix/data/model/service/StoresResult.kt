/*
 * Sealed base of store results, each with a URL and header flags.
 */
package co.syvelix.data.model.service

sealed class StoresResult(val displayName: String) : HeaderDecoratableListItem, SearchResultListItem {
    abstract val storesResultUrl: String

    override var isHeader = false
    override var isFirstHeader = false
}
