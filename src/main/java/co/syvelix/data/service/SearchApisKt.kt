/*
 * Exposes the constant 10 to Java through the class SearchApisKt.
 */
@file:JvmName("SearchApisKt")

package co.syvelix.data.service

const val MAXIUMUM_SEARCH_QUERY_RESULTS = 10
