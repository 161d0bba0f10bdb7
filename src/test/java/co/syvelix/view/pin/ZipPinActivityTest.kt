package co.syvelix.view.pin

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.ZipApp
import co.syvelix.data.preferences.SecurePreferences
import co.syvelix.di.KoinName
import co.syvelix.di.PincodeStatus
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.android.getKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 7 and 9: a PIN set up by entering it twice unlocks the app; a wrong PIN does not. */
@RunWith(AppTestRunner::class)
class ZipPinActivityTest {

    private fun enter(mode: String, vararg pins: String) {
        val app = ApplicationProvider.getApplicationContext<ZipApp>()
        val intent = Intent(app, ZipPinActivity::class.java).putExtra(ZipPinActivity.EXTRA_PINCODE_MODE, mode)
        val activity = Robolectric.buildActivity(ZipPinActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ZipPinFragment>().single()
        pins.forEach {
            fragment.pincodeEditTxt.setText(it)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun pinSetTwiceUnlocksAndOnlyThatPinVerifies() {
        val pin = ApplicationProvider.getApplicationContext<ZipApp>().getKoin()
            .get<BehaviorSubject<PincodeStatus>>(KoinName.PIN_CODE.name)

        enter("PIN_SETUP", "2468", "2468")
        assertEquals(PincodeStatus.PASSED, pin.value)
        assertTrue(SecurePreferences.checkPin("2468"))

        pin.onNext(PincodeStatus.REQUIRED)
        enter("PIN_VERIFICATION", "1357")
        assertEquals(PincodeStatus.REQUIRED, pin.value)
        enter("PIN_VERIFICATION", "2468")
        assertEquals(PincodeStatus.PASSED, pin.value)
    }
}
