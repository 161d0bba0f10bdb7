/*
 * Gives a MaterialCardView the fixed account-info card id so it can be found by that id.
 */
package co.syvelix.view.home.overview

import co.syvelix.R

import com.google.android.material.card.MaterialCardView

internal object AccountInfoCardIdSetter : (MaterialCardView) -> Unit {
    override fun invoke(card: MaterialCardView) {
        card.id = R.id.productOverviewAccountInfoCard
    }
}
