/*
 * Names three search states, from before typing to active or inactive search.
 */
package co.syvelix.view.shop.browser

enum class SearchState {
    BEFORE_TYPING, SEARCHING, NOT_SEARCHING
}
