/*
 * Logs each Optimizely runtime exception as non-fatal through logNonFatalException; a null
 * exception does nothing and yields Unit.
 */
package co.syvelix.util.experiments.optimizely

import co.syvelix.util.logNonFatalException

import com.optimizely.ab.OptimizelyRuntimeException
import com.optimizely.ab.error.ErrorHandler

class OptimizelyErrorHandler: ErrorHandler {
    override fun <T : OptimizelyRuntimeException?> handleError(exception: T?) =
            exception?.logNonFatalException() ?: Unit
}
