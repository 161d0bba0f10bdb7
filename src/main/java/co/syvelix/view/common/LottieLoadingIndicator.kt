package co.syvelix.view.common

/**
 * Short loading length
 */
const val LOADING_LENGTH_SHORT = 0

/**
 * Long loading length
 */
const val LOADING_LENGTH_LONG = 1
