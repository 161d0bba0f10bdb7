/*
 * Shows a Material alert dialog explaining why the camera permission is needed and passes the
 * user's answer back to the pending permission request.
 */
package co.syvelix.view.instore.v2

import co.syvelix.R
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import permissions.dispatcher.PermissionRequest

fun NewInStoreOverviewFragment.showCameraPermissionRationale(request: PermissionRequest) {
    val dialogBuilder = AnkoMaterialAlertDialogBuilder(requireContext())
    dialogBuilder.builder.setMessage(R.string.permission_request_camera_rationale)
    dialogBuilder.builder.setTitle(R.string.permission_request_camera_title)
    // Each button settles the request: ALLOW proceeds with it and DENY cancels it.
    dialogBuilder.positiveButton("ALLOW") { request.proceed() }
    dialogBuilder.negativeButton("DENY") { request.cancel() }
    dialogBuilder.show()
}
