/*
 * Flat-map step that turns a pincode status event into the customer repository's broadcast stream
 * of customer results.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.Customer
import co.syvelix.di.PincodeStatus
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class CustomerBroadcastMapper(private val activity: MainActivity)
    : Function<PincodeStatus, ObservableSource<out ApiResult<Customer>>> {
    override fun apply(it: PincodeStatus): ObservableSource<out ApiResult<Customer>> {
        // The status value is ignored, and the same broadcast source is returned each time.
        return activity.customerRepository.broadcast
    }
}
