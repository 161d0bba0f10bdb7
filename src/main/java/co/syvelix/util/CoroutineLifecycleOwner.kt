package co.syvelix.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope bound to [lifecycleJob], running on the main dispatcher.
 */
interface CoroutineLifecycleOwner : CoroutineScope {

    val lifecycleJob: Job

    /**
     * Cancelling lifecycleJob cancels every coroutine launched in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleJob + Dispatchers.Main
}
