/*
 * Shows the confirmation after a reward redemption: a title with the redeemed dollar amount
 * highlighted, and a Done button that ends the flow. The amount and the product type are set
 * through newInstance and read in onViewCreated. The views come from
 * RewardsRedeemSuccessFragmentUiImpl by delegation. Both Done and back push Unit to the parent
 * navigation's popFullBackStackSubject.
 */
package co.syvelix.view.reward.redeem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.service.ProductType
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.logEvent
import co.syvelix.util.spanText
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.toDollarStringTrimmed
import org.jetbrains.anko.AnkoContext

class RewardsRedeemSuccessFragment : AbstractFragment(),
    RewardsRedeemSuccessFragmentUi by RewardsRedeemSuccessFragmentUiImpl() {

    override val shouldHideBottomBar: Boolean = true
    override val trackingPageName: String = "rewards_redemption_success"

    /**
     * Backed by FragmentArgumentDelegate; newInstance sets both before the fragment is shown.
     */
    var redeemedAmount: Double by FragmentArgumentDelegate()
    var productType: ProductType by FragmentArgumentDelegate()

    companion object {

        fun newInstance(productType: ProductType, redeemedAmount: Double) =
            RewardsRedeemSuccessFragment().apply {
                this.productType = productType
                this.redeemedAmount = redeemedAmount
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        createView(AnkoContext.create(requireContext(), this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The same trimmed dollar string goes into the formatted title and is also passed as the
        // text that spanText colors with zipTeal.
        titleTv.spanText(
            getString(
                R.string.cashback_redeeem_success_title,
                redeemedAmount.toDollarStringTrimmed(),
                getString(productType.labelRes)
            ),
            redeemedAmount.toDollarStringTrimmed(),
            R.color.zipTeal
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, also asks the parent navigation to clear its whole back
        // stack, as Done does.
        parentChildNav.popFullBackStackSubject.onNext(Unit)
    }

    override fun onStart() {
        super.onStart()

        // Bound again on every start; logs a Done event under trackingPageName before popping the
        // back stack.
        lifecycleSubscribe(doneBtn.throttleClicks()) {
            logEvent(page = trackingPageName, action = "Done")
            parentChildNav.popFullBackStackSubject.onNext(Unit)
        }
    }
}
