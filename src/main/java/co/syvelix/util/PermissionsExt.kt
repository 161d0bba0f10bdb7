/*
 * Read-only Context properties that report whether location or biometric permissions are granted,
 * asking ActivityCompat for the current grant state.
 */
package co.syvelix.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat

val Context.isLocationPermissionGranted: Boolean
    get() {
        val fineLocation =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

        // Only fine location counts; coarse location alone gives false.
        return fineLocation == PackageManager.PERMISSION_GRANTED
    }

val Context.isBiometricPermissionGranted: Boolean
    get() {
        // On API 21 and 22 the check always gives false without asking the system.
        val isBiometricPermissionNotKnown =
            Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
        if (isBiometricPermissionNotKnown) return false

        // API 23 to 27 checks USE_FINGERPRINT, and every other level reaches USE_BIOMETRIC.
        val permission = if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.O_MR1)
            Manifest.permission.USE_FINGERPRINT
        else
            Manifest.permission.USE_BIOMETRIC

        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    }
