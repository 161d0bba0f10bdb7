/*
 * Flat-map step that drops a customer result and switches the stream to a client SDK login with
 * the auth manager's default credentials.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Customer
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class ClientSdkLoginMapper(private val activity: MainActivity)
    : Function<ApiResult<Customer>, ObservableSource<out ApiResult<AuthSDKResponse>>> {
    override fun apply(it: ApiResult<Customer>): ObservableSource<out ApiResult<AuthSDKResponse>> {
        // Runs whether or not the customer result succeeded.
        return activity.authManager.clientSDKLogin(activity.authManager.defaultCredentials)
    }
}
