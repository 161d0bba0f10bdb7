/*
 * Logs each lifecycle event at verbose level through the owner itself. An AbstractFragment owner
 * also reports isHidden, isVisible and userVisibleHint. Any other owner must be a ZipLogger,
 * because it is cast directly.
 */
package co.syvelix.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import co.syvelix.view.base.AbstractFragment

object LoggingLifecycleObserver: LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        (owner as? AbstractFragment)?.let { fragment ->
            fragment.verbose("LifecycleEvent: $event (isHidden: ${fragment.isHidden}, isVisible: ${fragment.isVisible}, userVisibleHint: ${fragment.userVisibleHint})")
        } ?: (owner as ZipLogger).verbose("LifecycleEvent: $event")
    }
}
