/*
 * Shared limits for search result counts and learn-more prompt views.
 */
@file:JvmName("SearchPageViewModelKt")

package co.syvelix.view.shop.search

const val MAXIMUM_RESULTS = 4
const val MAXIMUM_ZIP_RESULTS = 3
const val MAXIMUM_SEEN_LEARN_MORE = 2
const val SUGGESTED_STORES_MAXIMUM = 6
