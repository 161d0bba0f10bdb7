/*
 * Combines a coroutine scope with an Android lifecycle owner; implementers must supply a
 * completable supervisor job.
 */
package co.syvelix.sdk.core.internal.helper.ext

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope

internal interface CoroutineLifecycleOwner: CoroutineScope, LifecycleOwner {

    val supervisorJob: CompletableJob

}
