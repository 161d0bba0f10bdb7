/*
 * Adapter whose onDownloadStart passes all five arguments, unchanged and in order, to the wrapped
 * function, adding no checks or threading of its own.
 */
package co.syvelix.view.home.wallet

import android.webkit.DownloadListener

// Converts a lambda to a DownloadListener object
internal class DownloadListenerAdapter(private val function: (String?, String?, String?, String?, Long) -> Unit) :
        DownloadListener {
    override fun onDownloadStart(url: String?,
                                 userAgent: String?,
                                 contentDisposition: String?,
                                 mimetype: String?,
                                 contentLength: Long) {
        function.invoke(url, userAgent, contentDisposition, mimetype, contentLength)
    }
}
