/*
 * Turns each Google Pay data-changed callback into one Unit emission on the given emitter, with no
 * payload.
 */
package co.syvelix.view.tapandzip

import com.google.android.gms.tapandpay.TapAndPay

import io.reactivex.ObservableEmitter

/**
 * Listens for any token state changes.
 */
internal class DataChangedEmitterListener(
        private val emitter: ObservableEmitter<Unit>
) : TapAndPay.DataChangedListener {
    override fun onDataChanged() {
        emitter.onNext(Unit)
    }
}
