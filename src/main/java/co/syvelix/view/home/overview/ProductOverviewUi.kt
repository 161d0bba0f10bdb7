/*
 * Defines the UI contract for the product overview fragment: an Anko component with account info
 * that exposes its toolbar, empty-state UI and pending-info icon and accepts view-state and
 * account-state updates.
 */
package co.syvelix.view.home.overview

import android.widget.Button

import co.syvelix.view.common.AccountInfoUi
import co.syvelix.view.common.AccountUiState
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.widgets.EmptyStateViewUI

import com.google.android.material.appbar.MaterialToolbar

import org.jetbrains.anko.AnkoComponent

interface ProductOverviewUi : AnkoComponent<ProductOverviewFragment>, AccountInfoUi {
    var pendingInfoIcon: Button
    val emptyStateViewUI: EmptyStateViewUI
    val toolbar: MaterialToolbar

    fun setupViewState(viewState: ViewState)

    fun updateAccountUiState(accountUiState: AccountUiState)
}
