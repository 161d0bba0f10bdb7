/*
 * Supplies AppAuth with HTTP connections and adds logging around them. While a refresh token
 * exists, each connection logs an analytics event, records its start time under that token in
 * tokenRefreshTimestamps and writes a Crashlytics breadcrumb. Every connection is then wrapped for
 * New Relic and given timeouts, no redirects, and log-ID and timestamp headers.
 */
package co.syvelix.auth

import android.app.Application
import android.net.Uri
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.di.AuthManager
import co.syvelix.util.EventType
import co.syvelix.util.logEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.connectivity.ConnectionBuilder

class IdpLoggingConnectionBuilder(
    val app: Application,
    val authManager: AuthManager
) : ConnectionBuilder {

    @Throws(IOException::class)
    override fun openConnection(uri: Uri): HttpURLConnection {
        // One epoch-millisecond string serves as the event label, the map value, the breadcrumb
        // time and the header, so all four can be matched.
        val timestamp = System.currentTimeMillis().toString()
        // Each also returns the token, so the chain runs only for a non-null refresh token. A
        // repeated token overwrites its earlier timestamp.
        authManager.authState.refreshToken?.also { rt -> app.logEvent(
            page = "login",
            eventType = EventType.USER_ACTION,
            action = "request",
            label = timestamp) }
            ?.also { rt -> tokenRefreshTimestamps[rt] = timestamp }
            ?.also { rt ->
                FirebaseCrashlytics.getInstance().log(
                    "refresh_token token request " + (if ("production" != "production") "with $rt at" else "at") +
                            " $timestamp -- initiating request"
                )
            }
        val conn = URLConnectionInstrumentation.openConnection(
            URL(uri.toString()).openConnection()
        ) as HttpURLConnection
        // Both limits are 60000 ms, which is 60 seconds.
        conn.connectTimeout = 60000
        conn.readTimeout = 60000
        // A 3xx response is returned to AppAuth as-is instead of being followed.
        conn.instanceFollowRedirects = false
        // The log-ID header is sent only when a customer id is stored.
        UserPreferences.customerId?.also { customerId ->
            conn.addRequestProperty(
                ZIPAPP_LOGID_HEADER,
                customerId
            )
        }
        conn.addRequestProperty(ZIPAPP_TIMESTAMP_HEADER, timestamp)
        return conn
    }

}
