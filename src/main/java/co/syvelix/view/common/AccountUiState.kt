/*
 * Account product state that always carries the account's balance.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.wallet.Balance

sealed class AccountUiState(open val balance: Balance) : ProductUiState()
