package co.syvelix.view.tapandzip.management

import co.syvelix.util.logNonFatalException

internal object NonFatalErrorLogger : (Throwable) -> Unit {
    /**
     * Only logs; the throwable is not rethrown or shown to the user.
     */
    override fun invoke(it: Throwable) {
        logNonFatalException(it)
    }
}
