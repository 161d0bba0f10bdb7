/*
 * Pairs a MainActivity back-press action with its lifecycle owner, held weakly so this callback
 * does not keep it alive.
 */
package co.syvelix.view

import androidx.lifecycle.LifecycleOwner
import co.syvelix.view.main.MainActivity
import java.lang.ref.WeakReference

@Deprecated(message = "Should not be used for future features anymore, please see {@code AbstractFragment#onBackPressed }")
class BackPressCallback(owner: LifecycleOwner, val block: MainActivity.() -> Unit) {

    val ownerRef = WeakReference(owner)

}
