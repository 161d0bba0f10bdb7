/*
 * Declares an empty sealed base for product screen states.
 */
package co.syvelix.view.common

sealed class ProductUiState
