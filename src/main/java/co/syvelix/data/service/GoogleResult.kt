/*
 * Wraps a list of search result strings; EMPTY holds none.
 */
package co.syvelix.data.service

data class GoogleResult(val searchResult: List<String>) {
    companion object {
        val EMPTY = GoogleResult(emptyList())
    }
}
