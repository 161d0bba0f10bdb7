package co.syvelix.view.common

/**
 * A loading state indicator
 */
internal object Loading : ProductUiState()
