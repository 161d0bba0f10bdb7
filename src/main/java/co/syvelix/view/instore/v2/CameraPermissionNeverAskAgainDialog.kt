/*
 * Shows a material alert dialog with the camera permission title and rationale. Its positive
 * button opens this app's system details settings screen, and the result comes back to the
 * fragment under APP_SETTINGS_RC.
 */
package co.syvelix.view.instore.v2

import android.content.Intent
import android.net.Uri
import android.provider.Settings

import co.syvelix.R
import co.syvelix.util.AnkoMaterialAlertDialogBuilder

/**
 * Shows a dialog leading to the app settings when camera permission was denied with "never ask again".
 */
fun NewInStoreOverviewFragment.showCameraPermissionNeverAskAgainDialog() {
    // Both values are declared nullable but are always set, so both let blocks always run.
    val rationale: Int? = R.string.permission_request_camera_rationale
    val title: Int? = R.string.permission_request_camera_title
    AnkoMaterialAlertDialogBuilder(requireContext()).apply {
        title?.let { builder.setTitle(it) }
        rationale?.let { builder.setMessage(it) }
        positiveButton("SETTINGS") {
            startActivityForResult(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", ctx.packageName, null)), APP_SETTINGS_RC
            )
        }
        // Cancel only dismisses the dialog.
        negativeButton("CANCEL") {}
    }.show()
}
