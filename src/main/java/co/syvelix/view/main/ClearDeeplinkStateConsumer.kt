/*
 * Reactive consumer that resets the navigation model's deeplink state once an SDK auth result
 * arrives.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.sdk.AuthSDKResponse
import io.reactivex.functions.Consumer

internal class ClearDeeplinkStateConsumer(private val activity: MainActivity)
    : Consumer<ApiResult<AuthSDKResponse>> {
    override fun accept(result: ApiResult<AuthSDKResponse>) {
        // The result is never read, so success and error both clear the state.
        activity.navModel.clearDeeplinkState(false)
    }
}
