/*
 * Bridges the Google Play task that fetches the device's stable hardware ID into an RxJava
 * emitter.
 */
package co.syvelix.view.tapandzip

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.ObservableEmitter

/**
 * Gets the stable hardware ID of the device, used during tokenization
 */
internal class StableHardwareIdListener(
        private val emitter: ObservableEmitter<String>
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        val hardwareId = if (task.isSuccessful) task.result else null

        // A successful task with a null or blank ID counts as failure; its exception is then null.
        if (task.isSuccessful && !hardwareId.isNullOrBlank()) {
            emitter.onNext(hardwareId)
        } else {
            emitter.onError(TapAndZipGenericException(task.exception))
        }
    }
}
