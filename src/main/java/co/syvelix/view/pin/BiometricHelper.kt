package co.syvelix.view.pin

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.biometric.BiometricManager

/**
 * Tells whether the device can verify the user with biometrics (androidx.biometric) and which
 * kind it has. Each read asks the system again, so enrolling a finger later is picked up.
 */
class BiometricHelper private constructor(private val context: Context) {

    companion object {
        fun from(context: Context) = BiometricHelper(context.applicationContext)
    }

    private val biometricManager: BiometricManager = BiometricManager.from(context)

    /**
     * True when a biometric is enrolled and can authenticate now.
     */
    fun isBiometricAvailable(): Boolean =
        biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ==
                BiometricManager.BIOMETRIC_SUCCESS

    /**
     * None when nothing can be used; otherwise the kind of sensor the device declares, Multiple
     * for more than one kind and Unknown when it declares none of them.
     */
    internal val supportType: BioMetricType
        get() {
            if (!isBiometricAvailable()) return BioMetricType.None
            val packageManager = context.packageManager
            val types = mutableListOf<BioMetricType.Available>()
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
                types += BioMetricType.Available.Fingerprint
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)) {
                    types += BioMetricType.Available.Face
                }
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
                    types += BioMetricType.Available.Iris
                }
            }
            return when (types.size) {
                0 -> BioMetricType.Available.Unknown
                1 -> types.single()
                else -> BioMetricType.Available.Multiple
            }
        }
}
