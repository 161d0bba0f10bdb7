/*
 * Holds the factor that the deals grid uses to decide when to load more.
 */
@file:JvmName("DealsFragmentKt")

package co.syvelix.view.shop.deals.page

const val DEALS_GRID_SCROLL_MULTIPLIER = 1.25f
