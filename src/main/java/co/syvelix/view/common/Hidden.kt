/*
 * Product UI state singleton that carries no data of its own.
 */
package co.syvelix.view.common

object Hidden : ProductUiState()
