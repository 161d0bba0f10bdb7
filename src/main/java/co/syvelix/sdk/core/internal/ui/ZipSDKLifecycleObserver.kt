package co.syvelix.sdk.core.internal.ui

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import co.syvelix.sdk.core.internal.ZipSDKContext
import co.syvelix.sdk.core.internal.module.TrackingModule

/**
 * Observes the whole app process: the app coroutine context lives from process creation, and
 * pending tracking events are flushed whenever the app goes to the background.
 */
internal object ZipSDKLifecycleObserver : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // ZipSDKContext.init registers this observer before it sets the log level, and an already
        // created process delivers this event during that registration; posting runs it after init.
        Handler(Looper.getMainLooper()).post { ZipSDKContext.onAppCreated() }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        TrackingModule.checkIfNeedFlush(forceFlush = true)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        ZipSDKContext.onAppDestroyed()
    }
}
