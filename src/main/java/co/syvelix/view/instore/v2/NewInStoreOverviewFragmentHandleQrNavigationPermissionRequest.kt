/*
 * Pending camera-permission request for QR navigation: proceed asks the fragment for the
 * permission under request code 2, grant runs handleQrNavigation with the saved product type, and
 * cancel does nothing.
 */
package co.syvelix.view.instore.v2

import co.syvelix.data.model.service.ProductType
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class NewInStoreOverviewFragmentHandleQrNavigationPermissionRequest(
    target: NewInStoreOverviewFragment,
    private val productType: ProductType
) : GrantableRequest {
    /**
     * Held weakly, so once the fragment is gone every call returns quietly.
     */
    private val weakTarget: WeakReference<NewInStoreOverviewFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_HANDLEQRNAVIGATION, 2)
    }
    override fun grant() {
        val target = weakTarget.get() ?: return
        target.handleQrNavigation(productType)
    }
    override fun cancel() {
      }

}
