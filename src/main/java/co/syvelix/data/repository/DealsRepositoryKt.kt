/*
 * Holds the deal page size, and JvmName sets the name of its Java-facing class.
 */
@file:JvmName("DealsRepositoryKt")

package co.syvelix.data.repository

const val NUMBER_OF_RESULTS_PER_PAGE = 10
