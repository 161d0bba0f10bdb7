/*
 * A saved statement download waiting on the write-storage permission. It holds its fragment only
 * weakly, so each call does nothing once the fragment is gone. proceed asks for the permission
 * with code 0, which the dispatcher's result handler matches; cancel reports a denial; grant
 * replays onDownloadStart with the saved arguments.
 */
package co.syvelix.view.home.wallet

import co.syvelix.view.webview.ZipWebFragment

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

internal class AbstractWalletWebFragmentOnDownloadStartPermissionRequest<T : ZipWebFragment>(
        target: AbstractWalletWebFragment<T>,
        private val url: String?, private val userAgent: String?, private val contentDisposition: String?, private val mimetype: String?, private val contentLength: Long
) : GrantableRequest {

    private val weakTarget: WeakReference<AbstractWalletWebFragment<T>> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.requestPermissions(PERMISSION_ONDOWNLOADSTART, 0)
    }

    override fun cancel() {
        weakTarget.get()?.onWriteStoragePermissionDenied()
    }

    override fun grant() {
        weakTarget.get()?.onDownloadStart(url, userAgent, contentDisposition, mimetype,
                                               contentLength)
    }
}
