/*
 * Bad state holding a balance and arrears; only the balance goes to BadState.
 */
package co.syvelix.view.common

import co.syvelix.data.model.service.wallet.Arrears
import co.syvelix.data.model.service.wallet.Balance

data class Overdue(
    override val balance: Balance,
    val arrears: Arrears
) : BadState(balance)
