package co.syvelix.sdk.testing

import android.app.Application
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import co.syvelix.sdk.core.internal.ZipSDKContext
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What a device gives the SDK besides what AppTestRunner does (the key store, the manifest's providers,
 * ZipSDKInitProvider among them): a signed package.
 */
object SdkTestEnvironment {

    fun start() {
        // An installed package is signed: here with a test certificate, not the Zip app's.
        val app = ApplicationProvider.getApplicationContext<Application>()
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("5a69702d746573742d63657274"))
        // Robolectric keeps statics between tests: no SDK screen is open at the start of a test.
        ZipSDKContext.isModalInProgress = false
    }

    /** An activity result as the system hands it over: parcelled, then read with the receiving app's class loader. */
    fun throughBinder(data: Intent?): Intent? = data?.let {
        val parcel = Parcel.obtain()
        try {
            it.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(SdkTestEnvironment::class.java.classLoader) }
        } finally {
            parcel.recycle()
        }
    }

    /** Runs the main looper (advancing its clock) while the SDK's IO threads talk to the server, until [probe] gives a value. */
    fun <T : Any> waitFor(what: String, timeoutMs: Long = 20_000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            probe()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}
