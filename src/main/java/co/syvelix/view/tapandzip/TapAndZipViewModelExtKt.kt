/*
 * Exposes the view model's card-in-wallet stream to package-internal code and reports whether the
 * device has NFC hardware.
 */
@file:JvmName("TapAndZipViewModelExtKt")

package co.syvelix.view.tapandzip

import android.nfc.NfcAdapter
import co.syvelix.ZipApp
import io.reactivex.Observable

/**
 * Exposes the view model's internal token notification state.
 */
internal fun TapAndZipViewModel.notificationState(): Observable<InternalTokenState> =
    tapAndZipInternalNotificationState

internal fun TapAndZipViewModel.getCardInWalletObservable(): Observable<Boolean> =
    cardInWalletInternalObservable

/**
 * The adapter is looked up again on every read, and the value is false when the device has no NFC
 * adapter.
 */
val isTapAndZipHardwareReady: Boolean
    get() = NfcAdapter.getDefaultAdapter(ZipApp.context) != null
