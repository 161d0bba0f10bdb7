/*
 * Builds a new MFA verification handler tied to this provider's fragment on every call.
 */
package co.syvelix.view.shop.browser

class MfaHandlerProvider(val fragment: ShopsWebFragment) : Function0<ShopsMfaVerificationHandler> {
    override fun invoke() = ShopsMfaVerificationHandler(this)
}
