package co.syvelix.sdk.common.internal.security

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import co.syvelix.AppTestRunner
import co.syvelix.sdk.common.internal.preferences.ZipEncryptedSharedPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The SDK keeps its OAuth tokens AES-GCM encrypted, the AES key wrapped by an RSA pair in the device's key store. */
@RunWith(AppTestRunner::class)
@Config(application = Application::class)
class KeystoreHelperTest {

    @Test
    fun tokensAreStoredEncryptedAndReadBackAfterRestart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val token = """{"access_token":"at-123","refresh_token":"rt-456"}"""

        ZipEncryptedSharedPreferences().create(app).putString("oauth_token", token)

        val stored = app.getSharedPreferences("co.syvelix.sdk_secure_prefs", Context.MODE_PRIVATE).getString("oauth_token", null)
        assertNotNull(stored)
        assertFalse(stored!!.contains("at-123"))
        // A new store, as after the app restarts: the AES key comes back by unwrapping it with the key store's RSA key.
        assertEquals(token, ZipEncryptedSharedPreferences().create(app).getString("oauth_token", null))
    }
}
