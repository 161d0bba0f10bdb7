/*
 * Gates QR navigation behind the camera permission. handleQrNavigationWithPermissionCheck runs the
 * navigation at once when the permission is already held. Otherwise it stores a pending request in
 * a file-level variable and either shows the rationale or asks the system.
 * onRequestPermissionsResult must then be called with the result. For code 2 it grants the pending
 * request on success, reports never-ask-again when no rationale would show, and clears the pending
 * request either way.
 */
@file:JvmName("NewInStoreOverviewFragmentPermissionsDispatcher")

package co.syvelix.view.instore.v2

import co.syvelix.data.model.service.ProductType
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal val PERMISSION_HANDLEQRNAVIGATION = arrayOf("android.permission.CAMERA")

private const val REQUEST_HANDLEQRNAVIGATION = 2

/**
 * There is one slot shared by every fragment instance, so a second check made before the result
 * arrives replaces the first request.
 */
private var PENDING_HANDLEQRNAVIGATION: GrantableRequest? = null

fun NewInStoreOverviewFragment.handleQrNavigationWithPermissionCheck(productType: ProductType) {

  val context = requireActivity()
    if (PermissionUtils.hasSelfPermissions(context, 
                                        *PERMISSION_HANDLEQRNAVIGATION)) {
      handleQrNavigation(productType)
    } else {
      PENDING_HANDLEQRNAVIGATION = NewInStoreOverviewFragmentHandleQrNavigationPermissionRequest(this, productType)
      if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_HANDLEQRNAVIGATION)) {
        val pendingRequest = PENDING_HANDLEQRNAVIGATION
        if (pendingRequest != null) {
          onCameraPermissionShowRationale(pendingRequest)
        }
      } else {
                      requestPermissions(PERMISSION_HANDLEQRNAVIGATION,
                              REQUEST_HANDLEQRNAVIGATION)
      }
    }
}

fun NewInStoreOverviewFragment.onRequestPermissionsResult(requestCode: Int, 
    grantResults: IntArray) {
  when (requestCode) {
    REQUEST_HANDLEQRNAVIGATION -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        val pendingRequest = PENDING_HANDLEQRNAVIGATION
        if (pendingRequest != null) {
          pendingRequest.grant()
        }
      } else {
        // After a denial, a rationale that would no longer be shown means the user has chosen not
        // to be asked again.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_HANDLEQRNAVIGATION)) {
          onCameraPermissionNeverAskAgain()
        }
      }
      PENDING_HANDLEQRNAVIGATION = null
    }
    else -> {
    }
  }
}
