/*
 * Drives the email/password login screen. In onStart it wires the view's inputs to Rx streams,
 * validates the form, calls AuthManager.login, and on a token response launches ZipPinActivity for
 * PIN setup. Three relays carry state between the streams: one sets whether sign-in is enabled,
 * one carries inline error string ids and one carries toast string ids. onActivityResult then
 * either opens MainActivity with any deep link, or, for an SDK login flagged in the arguments,
 * reports success to the listener given through setPincodeListener. A cancelled PIN setup logs out
 * and re-enables sign-in.
 */
package co.syvelix.view.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import co.syvelix.R
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.di.AuthManager
import co.syvelix.di.KoinName
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.MarketingEvent
import co.syvelix.util.SocialLoginHelper
import co.syvelix.util.ZipLogger
import co.syvelix.util.customToast
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.logEvent
import co.syvelix.util.logMarketingEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.throttle
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.main.MainActivity
import co.syvelix.view.pin.ZipPinActivity

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.appcompat.itemClicks
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.editorActions
import com.jakewharton.rxbinding3.widget.textChanges
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.inputMethodManager
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.newTask
import org.jetbrains.anko.setTextResource
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

/**
 * Request code that ties the PIN-setup activity result back to this fragment in onActivityResult.
 */
private const val PINCODE_SETUP_RC = 1

class LoginFragment : AbstractFragment(), LoginUi by LoginUiImpl(),
    SocialLoginHelper, ZipLogger {

    override val authManager: AuthManager by inject()

    /**
     * Carries string ids for inline field errors. R.string.empty means clear the errors, and the
     * debounced subscriber below picks a dialog, a clear or an error state from the id.
     */
    private val loginErrorMessageRelay: PublishRelay<Int> = PublishRelay.create()
    /**
     * Carries string ids shown as toasts. It is used only for failures that match none of the
     * known auth error descriptions.
     */
    private val loginToastErrorMessageRelay: PublishRelay<Int> = PublishRelay.create()
    /**
     * Producers push here instead of setting the button directly. Because of the 200 ms debounce,
     * the last value within that window decides the enabled state.
     */
    val emailSignInEnabledRelay: PublishRelay<Boolean> = PublishRelay.create()

    override val trackingPageName: String = "login"
    override val trackingFunnelName: String? = "onboarding"
    override val isBeforePincode: Boolean = true
    /**
     * Only SDK logins read it. Reading it before setPincodeListener throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdkLoginListener: OnPincodeSetListener
    /**
     * Set from the arguments in onActivityCreated, so it stays false until then.
     */
    private var isSDKLogin = false

    // resolved from Koin on every access
    private val deepLinkUriSubject: BehaviorSubject<Uri>
        get() = get(KoinName.DEEP_LINK_URI.name)

    /**
     * Lazily yields null, so the toolbar item handler below returns without filling in any
     * credentials.
     */
    private val debugTestAccountMap: Map<String, String>? by lazy<Map<String, String>?> { null }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Missing arguments or a missing key mean a normal app login.
        isSDKLogin = arguments?.getBoolean("client_auth_login") ?: false
    }

    override fun onStart() {
        super.onStart()

        // Acts only when a field gains focus, since the filter drops focus-loss events. It clears
        // the error on the wrapping TextInputLayout, reached as the field's grandparent, and
        // revalidates with errors shown.
        listOf(emailEt, passwordEt).forEach { editText ->
            editText
                    .focusChanges()
                    .filter { it }
                    .lifecycleSubscribe {
                        (editText.parent.parent as TextInputLayout).error = null
                        emailSignInEnabledRelay.accept(validateLoginForm())
                    }
        }

        // enable button when email and password edit texts are both correctly filled
        listOf(emailEt, passwordEt).forEach {
            // Waits for 300 ms without typing, then revalidates with errors hidden, so partial
            // input doesn't flag the fields.
            it.textChanges().debounce(300, TimeUnit.MILLISECONDS).lifecycleSubscribe {
                emailSignInEnabledRelay.accept(validateLoginForm(false))
            }
        }

        // go back on navigation button clicks
        toolbar.navigationClicks().track(label = "back").lifecycleSubscribe {
            (requireActivity() as AbstractActivity).onBackPressed()
        }

        // auto-fill credentials when debug toolbar menu items are clicked
        toolbar.itemClicks().throttle().lifecycleSubscribe {
            // The menu item title is the lookup key. An unmatched title or a null map ends this
            // handler with no changes.
            val email = debugTestAccountMap?.get(it.title.toString()) ?: return@lifecycleSubscribe
            emailEt.setText(email)
            passwordEt.setTextResource(R.string.default_test_password)
        }

        // open forgot password site in browser
        forgotPasswordBtn.let { fb ->
            val url = getString(R.string.forgot_password_url)
            fb.trackedClicks(label = getString(R.string.login_forgot_password),
                    value = url).lifecycleSubscribe {
                requireContext().openUriInBrowser(url, true)
            }
        }

        // map editor action events go through: listen for keyboard actions -> filter done events
        // -> map to enabled if email sign in button is currently enabled -> filter.
        // then on email and password fields done, if email sign in is enabled, perform a click
        passwordEt.editorActions { it == EditorInfo.IME_ACTION_DONE }
                .map { emailSignInBtn.isEnabled }
                .filter { it }
                .lifecycleSubscribe { emailSignInBtn.performClick() }

        // sign in button logic
        emailSignInBtn.apply {
            // For each click: hide the keyboard, clear focus and disable the button; drop the
            // click if the form is invalid; otherwise clear inline errors and log in. switchMap
            // disposes an earlier in-flight login when a newer click passes through.
            trackedClicks()
                    // dismiss keyboard and clear focus; disable button
                    .doOnNext {
                        // view is the fragment root; its window token is what
                        // hideSoftInputFromWindow needs. A null view skips hiding the keyboard.
                        view?.apply {
                            context.inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                        }
                        emailTil.clearFocus()
                        passwordTil.clearFocus()
                        // The button is disabled before validation. If validation then fails, only
                        // a later text or focus event re-enables it.
                        emailSignInEnabledRelay.accept(false)
                    }
                    // only when email and password inputs are valid
                    .filter { validateLoginForm().also { if (it) loginErrorMessageRelay.accept(R.string.empty) } }
                    // hand off to auth manager
                    .switchMap {
                        // Failures are wrapped as ApiError values instead of ending the stream.
                        // The click stream therefore survives a failed attempt, and the next click
                        // tries again.
                        authManager.login(emailEt.editableText.toString(),
                                passwordEt.editableText.toString())
                                .toObservable()
                                .map<ApiResult<TokenResponse>> { ApiSuccess(it) }
                                .onErrorReturn { ApiError(it) }
                    }
                    // deal with login response
                    .apiSubscribe(onNext = {
                        logMarketingEvent(MarketingEvent.LOGIN)
                        this@LoginFragment.startActivityForResult(
                                AnkoInternals.createIntent(requireActivity(), ZipPinActivity::class.java,
                                        arrayOf("mode" to ZipPinActivity.Companion.Mode.PIN_SETUP.name)),
                                PINCODE_SETUP_RC
                        )
                    }, onError = {
                        logNonFatalException(it)
                        // decide on error message to display
                        var isErrorHandled = false
                        var errorMessage: Int = R.string.empty
                        (it as? AuthorizationException)?.errorDescription?.let { description ->
                            when {
                                // The AuthorizationException description is compared exactly with
                                // string resources. Only an exact text match counts as handled;
                                // any other description falls through to the toast path.
                                description == getString(R.string.login_email_not_confirmed_error_description) -> {
                                    errorMessage = R.string.login_email_not_confirmed_title
                                    isErrorHandled = true
                                }
                                // bad login credentials due to wrong email, password or too many attempts
                                description == getString(R.string.login_email_not_found_error_description) ||
                                        description == getString(R.string.login_invalid_credentials_error_description) ||
                                        description == getString(R.string.login_too_many_attempts_error_description) -> {
                                    // Three different server descriptions collapse to one generic
                                    // message, so the screen shows the same text whichever of them
                                    // occurred.
                                    errorMessage = R.string.login_error_message_generic_user
                                    isErrorHandled = true
                                }
                            }
                        }
                        loginErrorMessageRelay.accept(errorMessage)
                        // login failed for another reason: check internet connection or use fallback error message
                        if (!isErrorHandled) {
                            // Unhandled errors still pushed R.string.empty above, clearing inline
                            // errors; here they re-enable the button and show a toast. For
                            // example, a dropped connection shows the no-internet toast. Handled
                            // errors leave the button disabled until the fields change.
                            emailSignInEnabledRelay.accept(true)
                            loginToastErrorMessageRelay.accept(if (isNetworkDisconnected()) {
                                R.string.login_error_message_no_internet
                            } else {
                                R.string.login_fallback_error_message
                            })
                        }
                    })

            // With the 300 ms debounce only the last id in a burst is rendered. If the empty id
            // from validation is quickly followed by a failure id, only the failure is shown.
            loginErrorMessageRelay.debounce(300, TimeUnit.MILLISECONDS).lifecycleSubscribe {
                when (it) {
                    R.string.login_email_not_confirmed_title -> {
                        // External event tracking
                        logEvent(action = "Failure sign in", label = "email verification required")
                        //Show warning message
                        AnkoMaterialAlertDialogBuilder(requireContext()).apply {
                            builder.setMessage(R.string.login_email_not_confirmed_message)
                            builder.setTitle(it)
                            neutralPressed(R.string.login_email_not_confirmed_verify) {
                                ctx.openUriInBrowser(Uri.parse(getString(R.string.login_email_not_confirmed_url)))
                            }
                        }.show()
                    }
                    R.string.empty -> {
                        emailTil.error = null
                        passwordTil.error = null
                        toggleIconStates(false)
                    }
                    else -> {
                        // any message, only to trigger the password error state
                        emailTil.error = emailTil.context.getString(R.string.blank_space)
                        // The password layout shows the text of the received id, such as the
                        // generic user message for bad credentials.
                        passwordTil.error = passwordTil.context.getString(it)
                        toggleIconStates(true)
                    }
                }
            }
            loginToastErrorMessageRelay.lifecycleSubscribe {
                customToast(it)
            }

            // Inside apply, this is the sign-in button, so setEnabled applies each debounced value
            // to it.
            emailSignInEnabledRelay.debounce(200, TimeUnit.MILLISECONDS)
                    .lifecycleSubscribe(this::setEnabled)
        }

        // present social sign in dialog fragment
        socialLoginBtn.throttleClicks().lifecycleSubscribe {
            // Any dialog the activity reports on top is dismissed first, so the social dialog is
            // not stacked over another one.
            val dialog = SocialSignInDialogFragment()
            val manager = requireFragmentManager()
            (activity as? AbstractActivity)?.topDialogFragment?.dismiss()
            dialog.show(manager, null)
        }
    }

    /**
     * Only PIN-setup results are handled. Other request codes, and result codes other than OK and
     * CANCELED, do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PINCODE_SETUP_RC -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (!isSDKLogin) {
                            // The activity's launch intent data is treated as a deep link. It is
                            // published to the shared subject and passed on as MainActivity's
                            // data, and newTask plus clearTask drop the login task from the back
                            // stack.
                            val deepLinkUri = requireActivity().intent.data
                            deepLinkUri?.let(deepLinkUriSubject::onNext)
                            startActivity(requireActivity()
                                    .intentFor<MainActivity>().newTask().clearTask()
                                    .setData(deepLinkUri))
                        } else if (isSDKLogin) {
                            sdkLoginListener.pincodeSuccess()
                        }

                    }
                    Activity.RESULT_CANCELED -> {
                        // Cancelling PIN setup discards the fresh login through logout(false) and
                        // enables the button so the user can try again.
                        authManager.logout(false)
                        emailSignInBtn.isEnabled = true
                    }
                }
            }
            else -> {
            }
        }
    }

    fun setPincodeListener(callback: OnPincodeSetListener) {
        sdkLoginListener = callback
    }

    interface OnPincodeSetListener {
        fun pincodeSuccess()

        fun pincodeFail()
    }
}
