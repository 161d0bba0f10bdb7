/*
 * Moving the map camera to the last known location is gated behind the fine-location permission.
 * The check function moves the camera at once when the permission is held, hands a request object
 * to the rationale callback when one should be shown, and otherwise asks the system. The activity
 * must forward the result to onRequestPermissionsResult, which matches request code 1 and then
 * picks granted, never-ask-again or denied.
 */
@file:JvmName("MapActivityPermissionsDispatcher")

package co.syvelix.view.map

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_MOVEMAPCAMERATOLASTKNOWNLOCATION: Int = 1

internal val PERMISSION_MOVEMAPCAMERATOLASTKNOWNLOCATION: Array<String> = arrayOf("android.permission.ACCESS_FINE_LOCATION")

fun MapActivity.moveMapCameraToLastKnownLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_MOVEMAPCAMERATOLASTKNOWNLOCATION)) {
        moveMapCameraToLastKnownLocation()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_MOVEMAPCAMERATOLASTKNOWNLOCATION)) {
        onLocationPermissionShowRationale(MapActivityMoveMapCameraToLastKnownLocationPermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_MOVEMAPCAMERATOLASTKNOWNLOCATION, REQUEST_MOVEMAPCAMERATOLASTKNOWNLOCATION)
    }
}

fun MapActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
    REQUEST_MOVEMAPCAMERATOLASTKNOWNLOCATION -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            moveMapCameraToLastKnownLocation()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_MOVEMAPCAMERATOLASTKNOWNLOCATION)) {
            onLocationPermissionNeverAskAgain()
        } else {
            onLocationPermissionDenied()
        }
    }
    }
}
