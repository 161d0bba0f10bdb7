/*
 * Hosts the login screen: it builds a LoginFragment, passes it the client-auth flag from the
 * launching intent, and registers itself as the fragment's pincode listener. On pincode success
 * the activity finishes with RESULT_OK. On failure it finishes without setting a result, which
 * Android reports as RESULT_CANCELED. When the intent's logout reason marks too many failed PIN
 * attempts, a TooManyPinAttemptsFragment is stacked over the login fragment.
 */
package co.syvelix.view.login

import android.app.Activity
import android.os.Bundle
import co.syvelix.R
import co.syvelix.di.LogoutReason
import co.syvelix.util.logEvent
import co.syvelix.util.setupTransitions
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.RootUI
import co.syvelix.view.base.RootUIImpl
import org.jetbrains.anko.setContentView

class LoginActivity : AbstractActivity(), LoginFragment.OnPincodeSetListener, RootUI<LoginActivity> by RootUIImpl() {

    companion object {
        const val CLIENT_AUTH_LOGIN_KEY = "client_auth_login"
    }

    /**
     * Lazy, so the intent extras are read on first use inside onCreate. It is false when there are
     * no extras, or when the reason is absent or matches no constant.
     */
    private val isOverPinMaxAttempts by lazy {
        val extras = intent.extras
        extras?.let {
            val logoutReason = getLogoutReason(it)
            logoutReason == LogoutReason.OVER_PIN_MAX_FAILED_ATTEMPTS
        } ?: false
    }

    /**
     * Matches the LOGOUT_REASON string against enum constant names, ignoring case, so
     * "over_pin_max_failed_attempts" matches OVER_PIN_MAX_FAILED_ATTEMPTS. It returns null when
     * the extra is missing or unmatched.
     */
    private fun getLogoutReason(extras: Bundle): LogoutReason? {
        val logoutReasonName =
            extras.getString("LOGOUT_REASON") ?: return null
        return LogoutReason.values().find {
            it.name.equals(logoutReasonName, ignoreCase = true)
        }
    }

    override fun pincodeSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun pincodeFail() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Only the client-auth flag is copied into fresh fragment arguments, defaulting to false.
        // LoginFragment reads it back with a literal key of the same value.
        val extras = Bundle().apply {
            putBoolean(
                CLIENT_AUTH_LOGIN_KEY,
                intent.getBooleanExtra(CLIENT_AUTH_LOGIN_KEY, false)
            )
        }

        val loginFragment = LoginFragment().apply {
            arguments = extras
            setPincodeListener(this@LoginActivity)
        }

        // Removing the support library's saved fragment state before super.onCreate keeps old
        // fragments from being restored. The fragment added below, with its listener wired, is
        // then the one shown.
        savedInstanceState?.remove("android:support:fragments")
        super.onCreate(savedInstanceState)
        setContentView(this)
        supportFragmentManager
            .beginTransaction()
            .add(R.id.activityRoot, loginFragment)
            .commit()

        // This fragment is added after the login fragment in a separate transaction and put on the
        // back stack, so pressing back pops it and reveals the login form.
        if (isOverPinMaxAttempts) {
            logEvent(page = "login", action = null, label = "Logout too many attempts")
            supportFragmentManager
                .beginTransaction()
                .apply {
                    TooManyPinAttemptsFragment()
                        .let {
                            setupTransitions(it)
                            add(R.id.activityRoot, it)
                            addToBackStack(null)
                        }
                }
                .commit()
        }
    }
}
