/*
 * Permission gate for statement downloads. The download runs at once when WRITE_EXTERNAL_STORAGE
 * is held; otherwise its arguments are saved as a pending request, and either a rationale dialog
 * is shown or the permission is requested with code 0. On the result, the pending request is
 * either granted, which replays onDownloadStart, or the denial is reported, and then it is
 * cleared.
 */
@file:JvmName("AbstractWalletWebFragmentPermissionsDispatcher")

package co.syvelix.view.home.wallet

import co.syvelix.view.webview.ZipWebFragment

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal val PERMISSION_ONDOWNLOADSTART =
        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * A single file-level slot shared by every fragment instance, so a newer pending download replaces
 * an older one.
 */
private var PENDING_ONDOWNLOADSTART: GrantableRequest? = null
private const val REQUEST_ONDOWNLOADSTART = 0

fun <T : ZipWebFragment> AbstractWalletWebFragment<T>.onDownloadStartWithPermissionCheck(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long) {
    val context = requireActivity()
    if (PermissionUtils.hasSelfPermissions(context,
                                           *PERMISSION_ONDOWNLOADSTART)) {
        onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
    } else {
        PENDING_ONDOWNLOADSTART =
                AbstractWalletWebFragmentOnDownloadStartPermissionRequest(this, url,
                                                                          userAgent,
                                                                          contentDisposition,
                                                                          mimetype, contentLength)

        // On the rationale path, the request stays pending until a dialog button calls proceed or
        // cancel.
        if (PermissionUtils.shouldShowRequestPermissionRationale(this,
                                                                 *PERMISSION_ONDOWNLOADSTART)) {
            // Display UI and wait for user interaction
            PENDING_ONDOWNLOADSTART?.also { showRationaleForWriteStoragePermission(it) }
        } else {
            requestPermissions(PERMISSION_ONDOWNLOADSTART, REQUEST_ONDOWNLOADSTART)
        }
    }
}

fun <T : ZipWebFragment> AbstractWalletWebFragment<T>.onRequestPermissionsResult(
        requestCode: Int, grantResults: IntArray) {
    when (requestCode) {

        REQUEST_ONDOWNLOADSTART -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // Permission has been granted, proceed
                PENDING_ONDOWNLOADSTART?.grant()
            } else {
                // A denial without rationale is treated as don't ask again, which offers the
                // settings screen instead.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                                this, *PERMISSION_ONDOWNLOADSTART)) {
                    onWriteStorageNeverAskAgain()
                } else {
                    onWriteStoragePermissionDenied()
                }
            }
            // Cleared after every result for this code, whether granted or not.
            PENDING_ONDOWNLOADSTART = null
        }
    }
}
