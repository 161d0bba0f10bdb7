/*
 * Allows unlocking only when the server result permits it and neither device check holds.
 */
package co.syvelix.data.model.service.wallet

import co.syvelix.util.isGooglePixelOneDevice
import co.syvelix.util.osVersionLessThanAndroidN

data class UnlockEligibility(val errorDescription: String?, val result: Result) {

    val canUnlock: Boolean
        get() = result.canUnlock &&
            osVersionLessThanAndroidN.not() &&
            isGooglePixelOneDevice().not()

    data class Result(val canUnlock: Boolean, val phrase: String?)
}
