/*
 * Declares owner-scoped extension hooks that handle gift card checkout results and deep link URIs.
 */
package co.syvelix.view.main

import android.content.Intent
import android.net.Uri

import androidx.lifecycle.LifecycleOwner

interface DeeplinkHelper<T: LifecycleOwner>: LifecycleHelper<T> {
    fun T.handleGiftcardSDKCheckoutResponse(resultCode: Int, data: Intent?)
    fun T.handleDeepLinkUri(uri: Uri)


}
