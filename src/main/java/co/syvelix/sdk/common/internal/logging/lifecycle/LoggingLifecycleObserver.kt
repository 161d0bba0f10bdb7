/*
 * Logs every lifecycle event of each owner it is added to, with visibility details when the owner
 * is a Fragment.
 */
package co.syvelix.sdk.common.internal.logging.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import co.syvelix.sdk.common.internal.di.SingletonHolder
import co.syvelix.sdk.common.internal.logging.ZipSDKLogLevel
import co.syvelix.sdk.common.internal.logging.ZipSDKLogger

class LoggingLifecycleObserver(logLevel: ZipSDKLogLevel) : LifecycleObserver {

    private val logger = ZipSDKLogger.getInstance(logLevel, "LifecycleEvent")

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun onAny(owner: LifecycleOwner, event: Lifecycle.Event) = (owner as? Fragment)?.also {
        logger.verbose(
            "${it::class.java.simpleName}: $event (isHidden: ${it.isHidden}, " +
                "isVisible: ${it.isVisible}, userVisibleHint: ${it.userVisibleHint})"
        )
    } ?: logger.verbose("${owner::class.java.simpleName}: $event")

    companion object : SingletonHolder<LoggingLifecycleObserver, ZipSDKLogLevel>(::LoggingLifecycleObserver)
}
