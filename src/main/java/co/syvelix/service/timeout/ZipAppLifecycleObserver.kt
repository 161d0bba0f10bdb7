package co.syvelix.service.timeout

import android.os.SystemClock

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus

import io.reactivex.subjects.BehaviorSubject

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/**
 * Watches the whole app (ZipApp adds it to ProcessLifecycleOwner): going to the background stores
 * the time since boot, and coming back after more than [PIN_LOCK_TIMEOUT_MS] asks for the PIN
 * again. The secure activities react to the REQUIRED status in onStart.
 */
object ZipAppLifecycleObserver : LifecycleEventObserver, KoinComponent {

    private val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                // Only a passed PIN is locked again; REQUIRED is already asking for it.
                if (pincodeSubject.value == PincodeStatus.PASSED && isOverPinTimeout()) {
                    pincodeSubject.onNext(PincodeStatus.REQUIRED)
                }
            }
            Lifecycle.Event.ON_STOP ->
                SecurePreferences.appBackgroundElapsedRealtime = SystemClock.elapsedRealtime()
            else -> Unit
        }
    }
}
