/*
 * Supplies a new TapAndPayClient built from the app-wide context each time it is invoked.
 */
package co.syvelix.view.tapandzip

import co.syvelix.ZipApp

import com.google.android.gms.tapandpay.TapAndPayClient

internal object TapAndPayClientProvider : () -> TapAndPayClient {
    override fun invoke(): TapAndPayClient = TapAndPayClient.getClient(ZipApp.context)
}
