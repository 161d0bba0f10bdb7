package co.syvelix.testing

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import co.syvelix.ZipApp
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import co.syvelix.view.main.MainActivity
import io.reactivex.subjects.BehaviorSubject
import java.time.Duration
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What tests share: running the main looper until a condition holds, and a session signed in with the PIN passed. */
object AppSession {

    /**
     * Runs the main looper, with its clock moving as real time does (delayed messages come due), and lets
     * background threads work, until [condition] holds or [timeoutMs] passes.
     */
    fun idleUntil(timeoutMs: Long = 20_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return condition()
    }

    /** Signs in through AuthManager against the stand-in server and marks the PIN as passed. */
    fun signIn(email: String = "alex@example.com", password: String = "Passw0rd!"): ZipApp {
        val app = ApplicationProvider.getApplicationContext<ZipApp>()
        // The device's id, which Robolectric leaves empty.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        val koin = app.getKoin()
        var signedIn = false
        koin.get<AuthManager>().login(email, password).subscribe({ signedIn = true }, { throw it })
        check(idleUntil { signedIn }) { "sign-in did not finish" }
        koin.get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name).onNext(PincodeStatus.PASSED)
        return app
    }

    /**
     * Starts MainActivity (with [intent], e.g. a deep link) as a cold start with the saved session does: the PIN is
     * asked for, and passed here as the PIN screen would on the right PIN.
     */
    fun openMain(intent: Intent? = null): MainActivity {
        ApplicationProvider.getApplicationContext<ZipApp>().getKoin()
            .get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name).onNext(PincodeStatus.REQUIRED)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.pincodeSubject.onNext(PincodeStatus.PASSED)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }
}
