package co.syvelix.view.welcome

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.data.preferences.AppPreferences
import co.syvelix.di.AuthManager
import co.syvelix.di.LOGOUT_REASON_BUNDLE_KEY
import co.syvelix.util.openUriInBrowser
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.RootUI
import co.syvelix.view.base.RootUIImpl
import co.syvelix.view.login.LoginActivity
import co.syvelix.view.main.MainActivity

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setContentView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The launcher. A signed-in user goes straight on to MainActivity (which asks for the PIN); anyone
 * else gets the welcome carousel (first time) or the welcome screen, and from there the login
 * screen or the sign-up page. A deep link in the intent's data is carried along.
 */
class InitActivity : AbstractActivity(), RootUI<InitActivity> by RootUIImpl() {

    private val authManager: AuthManager by inject()

    /**
     * Shared with WelcomeFragment and WelcomeCarouselFragment.
     */
    private val welcomeViewModel: WelcomeViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (authManager.isLoggedIn()) {
            startActivity(intentFor<MainActivity>().setData(intent.data))
            finish()
            return
        }

        setContentView(this)

        if (savedInstanceState == null) {
            showWelcomeFragment(
                if (AppPreferences.hasSeenWelcome) WelcomeNavAction.WELCOME else WelcomeNavAction.WELCOME_CAROUSEL
            )
        }

        welcomeViewModel.welcomeNav.lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { action ->
            when (action) {
                WelcomeNavAction.WELCOME -> {
                    AppPreferences.hasSeenWelcome = true
                    showWelcomeFragment(action)
                }
                WelcomeNavAction.WELCOME_CAROUSEL -> showWelcomeFragment(action)
                // The login screen also reads why the user was logged out.
                WelcomeNavAction.SIGN_IN -> startActivity(
                    intentFor<LoginActivity>().setData(intent.data).apply {
                        intent.getStringExtra(LOGOUT_REASON_BUNDLE_KEY)?.let { putExtra(LOGOUT_REASON_BUNDLE_KEY, it) }
                    }
                )
                WelcomeNavAction.SIGN_UP -> openSignUp()
            }
        }
    }

    private fun showWelcomeFragment(action: WelcomeNavAction) {
        if (supportFragmentManager.isStateSaved) return
        val fragment: Fragment = when (action) {
            WelcomeNavAction.WELCOME_CAROUSEL -> WelcomeCarouselFragment()
            else -> WelcomeFragment.newInstance()
        }
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.activityRoot, fragment)
            .commit()
    }

    /**
     * The sign-up page (with the device and advertising ids) in a Custom Tab.
     */
    private fun openSignUp() {
        welcomeViewModel.getSignUpUrlObservable()
            .toObservable()
            .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) { url -> openUriInBrowser(url, true) }
    }
}
