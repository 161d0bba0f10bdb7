/*
 * Lets a deferred location permission request resume or stop without keeping the MapActivity
 * alive. proceed asks the system with request code 1, and cancel reports a denial.
 */
package co.syvelix.view.map

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class MapActivityMoveMapCameraToLastKnownLocationPermissionRequest(target: MapActivity) : PermissionRequest {
    private val weakTarget: WeakReference<MapActivity> = WeakReference(target)

    override fun proceed() {
        // If the activity has already been collected, nothing is requested.
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
                target,
                PERMISSION_MOVEMAPCAMERATOLASTKNOWNLOCATION,
                1
        )
    }

    override fun cancel() {
        weakTarget.get()?.onLocationPermissionDenied()
    }
}
