/*
 * Function wrapper that passes each throwable to the non-fatal exception logger.
 */
package co.syvelix.view.home

import co.syvelix.util.logNonFatalException

/** [logNonFatalException] as a function */
object LogNonFatalError : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        logNonFatalException(t)
    }
}
