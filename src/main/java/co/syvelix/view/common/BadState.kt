/*
 * Sealed group of account states that pass their balance to the base.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.wallet.Balance

sealed class BadState(override val balance: Balance) : AccountUiState(balance)
