/*
 * Reads RemotePreferences JSON through KotshiRemotePreferencesJsonAdapter, using a factory that
 * serves only that class. The tests fix three rules. Missing or null keys keep the class defaults,
 * and unknown keys are skipped. Given values override the defaults and survive a toJson/fromJson
 * round trip compared by equals. A JSON string in a boolean field throws JsonDataException.
 */
package co.syvelix.data.model.service

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The remote switches (update prompt, PIN reset timeout, feature visibility) read through their Kotshi adapter. */
class RemotePreferencesJsonTest {

    private val adapter = Moshi.Builder()
        .add(JsonAdapter.Factory { type, _, m -> if (type == RemotePreferences::class.java) KotshiRemotePreferencesJsonAdapter(m) else null })
        .build()
        .adapter(RemotePreferences::class.java)

    @Test
    fun missingAndNullSwitchesKeepTheirDefaults() {
        // The unknown key holds a nested object and array that must be skipped whole.
        val prefs = adapter.fromJson("""{"force_update":null,"zip_map_visible_state":"SHOW_PARTIAL","unknown":{"a":[1]}}""")!!
        assertFalse(prefs.forceUpdate)
        assertTrue(prefs.updateNotificationEnabled)
        // 20 is the value used when the key is absent.
        assertEquals(20, prefs.pinResetTimeoutMin)
        assertEquals(FeatureVisibleState.SHOW_PARTIAL, prefs.zipMapVisibleState)
        // An absent visibility key gives null, so this field has no non-null default.
        assertEquals(null, prefs.zipPayBillVisibleState)
    }

    @Test
    fun givenSwitchesWinAndRoundTrip() {
        val prefs = adapter.fromJson("""{"force_update":true,"update_notification_enabled":false,"pin_reset_timeout_min":5,"reward_enabled":false}""")!!
        assertTrue(prefs.forceUpdate)
        assertFalse(prefs.updateNotificationEnabled)
        assertEquals(5, prefs.pinResetTimeoutMin)
        assertFalse(prefs.rewardEnabled)
        // Writing and reading back must give an equal object.
        assertEquals(prefs, adapter.fromJson(adapter.toJson(prefs)))
    }

    @Test
    fun aStringWhereABooleanBelongsIsRefused() {
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"force_update":"true"}""") }
    }
}
