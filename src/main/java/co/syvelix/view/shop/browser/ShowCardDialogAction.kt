/*
 * Opens the shop card dialog for the current merchant URL, replacing whatever dialog the activity
 * shows on top, then points the fragment's back navigation at the card dismiss handling.
 */
package co.syvelix.view.shop.browser

import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.shop.vcn.ShopCardDialogFragment

class ShowCardDialogAction(val handler : ShopsMfaVerificationHandler) : Function0<Unit> {

    override fun invoke(){
        val fragment = handler.provider.fragment
        val cardNeedGenerated = ShopCardDialogFragment.newInstance(fragment.shopsWebViewModel.merchantUrl, "shop_browser", true) as AbstractDialogFragment
        val fm = fragment.childFragmentManager
        (fragment.activity as? AbstractActivity)?.topDialogFragment?.dismiss()
        cardNeedGenerated.show(fm, null)
        fragment.navigateBackListener = NavigateBackAction(this)
    }
}
