package co.syvelix.data.model.service.contentful.rule

import android.net.Uri
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ProductType
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.logNonFatalException

/**
 * A rule handler that picks a deep link from a [ProductDeepLinkRule] based on the user's
 * product accounts:
 * - a single account uses the link of its product.
 * - multiple accounts use the link of the rule's preferred product.
 * - otherwise the general link is used.
 */
class ProductDeepLinkRuleHandler(override val rule: ProductDeepLinkRule) :
    ContentfulRuleHandler<List<ProductType>, Uri?> {

    /**
     * Handles a [ProductType] rule defined as [ProductDeepLinkRule].
     *
     * If the selected [ProductType] has a specific deep link in the rule, that is used,
     * otherwise the general deep link is used.
     * If the user has multiple account types, the account matching
     * [ProductDeepLinkRule.preferProduct] is selected.
     *
     * @return the deep link with the app scheme as a [Uri], or null if there is none
     * or it does not start with "//"
     */
    override fun handle(input: List<ProductType>): Uri? {

        // With several accounts and no shortName equal to preferProduct, this is null and the
        // general link is used.
        val selectedProductType = when (input.size) {
            0 -> null
            1 -> input.first()
            else -> input.firstOrNull { it.shortName == rule.preferProduct }
        }

        val productDefinedDeepLink = selectedProductType?.let { productType: ProductType ->
            val deepLink = when (productType) {
                ProductType.ZIP_PAY -> rule.zpDeepLink
                ProductType.ZIP_MONEY -> rule.zmDeepLink
                else -> null.apply {
                    logNonFatalException(UnsupportedAccountTypeException())
                }
            }
            // Fall back to the general link when the product has none
            if (deepLink == null) {
                rule.generalDeepLink
            } else {
                deepLink
            }
        } ?: rule.generalDeepLink

        // Resource lookup or parse failures are logged and give null.
        return try {
            productDefinedDeepLink?.let { deepLinkSource ->
                val zipAppScheme = ZipApp.context.getString(R.string.deep_link_app_scheme)
                if (deepLinkSource.startsWith("//")) "$zipAppScheme:$deepLinkSource" else null
            }?.let { Uri.parse(it) }
        } catch (e: Exception) {
            logNonFatalException(e)
            null
        }
    }
}
