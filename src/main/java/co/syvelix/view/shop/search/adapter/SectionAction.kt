/*
 * Lists the user actions a search section can report.
 */
package co.syvelix.view.shop.search.adapter

/**
 * CLICK_ACTION comes from the learn-more link and CLOSE_ACTION from the close button.
 */
enum class SectionAction {
    CLICK_ACTION,
    CLOSE_ACTION
}
