/*
 * Application state holding two text resource IDs, both zero unless set.
 */
package co.syvelix.view.common

sealed class ApplicationUiState(open val primaryTextRes: Int = 0, open val secondaryTextRes: Int = 0) : ProductUiState()
