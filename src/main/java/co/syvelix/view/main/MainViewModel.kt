/*
 * Holds the main screen's event streams: tooltip messages pushed into tooltipSubject, a one-shot
 * onboarding signal, the pincode status filtered to passes, and tap-and-zip hardware readiness.
 */
package co.syvelix.view.main

import co.syvelix.data.model.pojo.common.TooltipMessage
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.tapandzip.isTapAndZipHardwareReady

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class MainViewModel : DisposableContextViewModel(), KoinComponent {
    val tapAndZipEnabled = isTapAndZipHardwareReady
    val tooltipSubject: PublishSubject<TooltipMessage> = PublishSubject.create()
    val onboardingCompletedSubject: BehaviorSubject<Unit> = BehaviorSubject.createDefault(Unit)
    /**
     * Resolved through Koin by the PIN_CODE name on first access.
     */
    private val pincodeSubject: BehaviorSubject<PincodeStatus> by inject(KoinName.PIN_CODE.name)

    val tapAndZipEnabledEvent: Observable<Boolean>
        get() = BehaviorRelay.createDefault(isTapAndZipHardwareReady)
    val tapAndZipEnabledSuccessEvent: Observable<Unit>
        get() = tapAndZipEnabledEvent.filter { it == true }.map { Unit }
    val tooltipEvents: Observable<TooltipMessage>
        get() = tooltipSubject
    val onboardingCompletedEvent: Observable<Unit>
        get() = onboardingCompletedSubject.take(1)
    val pincodeSuccessEvent: Observable<Unit>
        get() = pincodeSubject.filter { it == PincodeStatus.PASSED }.map { Unit}
}
