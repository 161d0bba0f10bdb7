/*
 * Turns a VCN merchant check result for a host into an error dialog, choosing the message content
 * from the received error model. The flags are checked in order blocked, unsupported, bundled
 * order, general, so the first one set wins; with none set, nothing is shown.
 */
package co.syvelix.view.shop.browser

import co.syvelix.data.model.pojo.vcn.MerchantResponseFacetsVCN
import co.syvelix.data.model.pojo.vcn.VCNErrorMessageContent
import co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.shop.browser.prompt.ShopsErrorDialogFragment

internal class VerifyDomainResultHandler(
    private val vcn: MerchantResponseFacetsVCN,
    private val fragment: ShopsWebFragment,
    private val host: String) : (VCNMessagingErrorsModel) -> Unit {
    override fun invoke(model: VCNMessagingErrorsModel) {
        val content: VCNErrorMessageContent? = when {
            vcn.isBlockedError -> model.blocked
            vcn.isUnsupportedError -> model.unsupported
            // Bundled-order content comes from the fragment rather than straight from the model.
            vcn.isBundledOrderError -> fragment.handleBundledOrder(host, model.bundledOrder)
            vcn.isGeneralError -> model.general
            else -> null
        }
        content?.let { errorMessageContent ->
            with(ShopsErrorDialogFragment.newInstance(errorMessageContent,
                    fragment.shopsWebViewModel.getLoadUrlDomain() ?: "")) {
                val fm = fragment.childFragmentManager
                (fragment.activity as? AbstractActivity)?.topDialogFragment?.dismiss()
                show(fm, null)
            }
        }
    }
}
