// Stands in for the Braze (Appboy) Android SDK's com.appboy.Appboy: keeps the user, attributes and
// events it is given in memory; sends nothing anywhere.
package com.appboy

import android.content.Context
import com.appboy.models.outgoing.AppboyProperties
import java.util.UUID

class Appboy private constructor(context: Context) {

    /** A random id made once per install and kept in the app's preferences. */
    val installTrackingId: String = context.getSharedPreferences("appboy_stand_in", Context.MODE_PRIVATE).let { prefs ->
        prefs.getString("install_tracking_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("install_tracking_id", it).apply() }
    }

    /** The anonymous user until [changeUser] names one. */
    var currentUser: AppboyUser? = AppboyUser(null)
        private set

    /** Custom events logged so far, oldest first: name and properties (null when none were given). */
    val loggedEvents: MutableList<Pair<String, AppboyProperties?>> = mutableListOf()

    fun changeUser(userId: String) {
        if (currentUser?.userId != userId) currentUser = AppboyUser(userId)
    }

    /** Nothing is queued, so there is nothing to flush. */
    fun requestImmediateDataFlush() = Unit

    fun logCustomEvent(eventName: String) {
        loggedEvents += eventName to null
    }

    fun logCustomEvent(eventName: String, properties: AppboyProperties) {
        loggedEvents += eventName to properties
    }

    companion object {
        @Volatile
        private var instance: Appboy? = null

        @JvmStatic
        fun getInstance(context: Context): Appboy =
            instance ?: synchronized(this) { instance ?: Appboy(context.applicationContext).also { instance = it } }
    }
}
