/*
 * An Rx mapper that keeps the ProductUiState from each pair and discards the paired Boolean.
 */
package co.syvelix.view.home

import co.syvelix.view.common.ProductUiState
import io.reactivex.functions.Function

private object DashboardOnStart6Mapper : Function<Pair<ProductUiState, Boolean>, ProductUiState> {
    override fun apply(it: Pair<ProductUiState, Boolean>) = it.first
}
