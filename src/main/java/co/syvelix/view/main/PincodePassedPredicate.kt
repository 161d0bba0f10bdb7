/*
 * Filter predicate that lets through only pincode statuses equal to PASSED.
 */
package co.syvelix.view.main

import co.syvelix.di.PincodeStatus
import io.reactivex.functions.Predicate

internal object PincodePassedPredicate : Predicate<PincodeStatus> {
    override fun test(it: PincodeStatus): Boolean {
        return it == PincodeStatus.PASSED
    }
}
