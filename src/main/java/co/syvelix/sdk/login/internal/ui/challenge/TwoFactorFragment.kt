/*
 * Runs an SMS code verification screen: it renders a two-colour title and a description that ends
 * in a send or resend link, then sends the typed code through a TwoFAViewModel shared with the
 * host activity. A verify tap passes the input to verifyChallenge; success clears focus and goes
 * back, while failure clears the input, shows the error message and plays the button's fail then
 * reset animations. The resend link calls sendChallenge on the view model and, once the call ends,
 * rebuilds the description so the attempt count and link reflect the new state.
 */
package co.syvelix.sdk.login.internal.ui.challenge

import android.os.Bundle
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.inSpans
import androidx.lifecycle.ViewModelProvider
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.actions
import co.syvelix.sdk.core.internal.helper.ext.api
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.color
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.focusChanges
import co.syvelix.sdk.core.internal.helper.ext.longToast
import co.syvelix.sdk.core.internal.helper.ext.requireViewById
import co.syvelix.sdk.core.internal.helper.ext.textChanges
import co.syvelix.sdk.core.internal.helper.ext.toast
import co.syvelix.sdk.core.internal.helper.ext.waitForAnim
import co.syvelix.sdk.core.internal.ui.base.AbstractFragment
import co.syvelix.sdk.core.internal.ui.common.style.ZipClickableSpan
import co.syvelix.sdk.core.internal.ui.common.widget.AnimatedStateButton
import co.syvelix.sdk.login.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

internal class TwoFactorFragment : AbstractFragment() {

    // Shared with the host activity
    private val twoFAViewModel: TwoFAViewModel by lazy {
        // Scoped to the activity, so this is the same instance the host activity holds, created on
        // first access.
        ViewModelProvider(requireActivity()).get(TwoFAViewModel::class.java)
    }

    override val trackingPage: ZipSDKAnalyticEvent.Page = ZipSDKAnalyticEvent.Page.CHALLENGE_PAGE

    /**
     * Each view getter looks the view up again on every access instead of caching it, so these can
     * only be used while the fragment's view exists.
     */
    private val cancelButton
        get() = requireViewById<MaterialButton>(R.id.button_top_bar_cancel)

    private val backButton
        get() = requireViewById<MaterialButton>(R.id.button_top_bar_back)

    private val titleTV
        get() = requireViewById<TextView>(R.id.tv_challenge_title_account_verification)

    private val smsCodeDescriptionTV
        get() = requireViewById<TextView>(R.id.tv_challenge_sms_code_description)

    private val smsCodeErrorTV
        get() = requireViewById<TextView>(R.id.tv_challenge_sms_code_error)

    private val smsCodeInputET
        get() = requireViewById<TextInputEditText>(R.id.et_challenge_sms_code_input)

    private val verifyButton
        get() = requireViewById<AnimatedStateButton>(R.id.button_challenge_verify_sms_code)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.co_syvelix_fragment_2fa_verification, container, false)

    override fun renderViews() {
        super.renderViews()
        smsCodeDescriptionTV.text = buildClickableSpannedString()
        smsCodeDescriptionTV.movementMethod = LinkMovementMethod.getInstance()
        titleTV.text = buildSpannedString {
            // Uses the first two entries of the title array, the first in navy and the second in
            // teal after a space, so the array needs at least two items.
            color(color(R.color.co_syvelix_zipNavy)) { append(resources.getStringArray(R.array.co_syvelix_checkout_title_account_verification)[0]) }
            color(color(R.color.co_syvelix_zipTeal)) { append(" " + resources.getStringArray(R.array.co_syvelix_checkout_title_account_verification)[1]) }
        }
        smsCodeInputET.requestFocus()
    }

    override fun bindViewEvents() {
        cancelButton.clicks {
            trackUserAction(label = "Cancel")
            requireActivity().finishWithCancel()
        }

        backButton.clicks {
            requireActivity().onBackPressed()
        }

        // The verify button is only enabled for a 6 digit code
        smsCodeInputET.textChanges { editableText ->
            verifyButton.isEnabled = editableText.toString().length == 6
            // Any edit clears a previous error message.
            smsCodeErrorTV.text = null
        }

        smsCodeInputET.focusChanges { view, isFocused ->
            if (isFocused) showKeyboard(view as EditText)
            else hideKeyboard()
        }

        // For the Done action this triggers a verify tap and returns false; every other action id
        // returns true.
        smsCodeInputET.actions { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyButton.performClick()
                return@actions false
            }
            true
        }

        verifyButton.clicks {
            trackUserAction(label = "Verify")

            // On error the animations run one after the other: fail for 1000 ms, then reset for
            // 300 ms, leaving the button ready for a new attempt.
            api(
                onError = {
                    smsCodeInputET.text?.clear()
                    smsCodeErrorTV.text = it.message
                    verifyButton.fail().waitForAnim(1_000L)
                    verifyButton.reset().waitForAnim(300L)
                },
                onSuccess = {
                    smsCodeInputET.clearFocus()
                    requireActivity().onBackPressed()
                },
            ) { verifyChallenge() }
        }
    }

    private suspend fun verifyChallenge() {
        // Guards the call even though the button is only enabled at exactly six characters; longer
        // input passes. With "12345" this throws before any animation starts, and the message is
        // the digits error string.
        check((smsCodeInputET.text?.length ?: 0) >= 6) {
            getString(R.string.co_syvelix_challenge_text_sms_code_digits_error)
        }
        // The button's start animation finishes before the request is sent.
        verifyButton.start().waitForAnim(300L)
        twoFAViewModel.verifyChallenge(code = smsCodeInputET.text.toString())
    }

    private fun buildClickableSpannedString(): SpannedString = buildSpannedString {
        val phoneNumber = getString(
            R.string.co_syvelix_challenge_text_sms_code,
            twoFAViewModel.maskedPhone,
            twoFAViewModel.getAvailableChallengeAttempts()
        )
        // The wording reads "send" while no attempts have been used, that is, while the available
        // count equals CHALLENGE_API_MAX_ATTEMPTS, and "resend" after that.
        val clickableText = if (twoFAViewModel.getAvailableChallengeAttempts() == CHALLENGE_API_MAX_ATTEMPTS) getString(
            R.string.co_syvelix_challenge_text_send_sms_code
        )
        else getString(R.string.co_syvelix_challenge_text_resend_sms_code)
        val clickableAppearance = TextAppearanceSpan(requireContext(), R.style.co_syvelix_TextAppearance_Zip_Text_Clickable)
        append(phoneNumber)
        // Once the available attempts reach zero, only the plain description is shown and the link
        // is left out.
        if (twoFAViewModel.getAvailableChallengeAttempts() > 0) inSpans(
            sendChallengeClickableSpan,
            clickableAppearance
        ) {
            append(clickableText)
        }
    }

    /**
     * Each access builds a new span, so every rebuilt description gets a fresh one. The flag is
     * cleared at the start to block repeat taps while a request is running.
     */
    private val sendChallengeClickableSpan
        get() = ZipClickableSpan {
            isEnabled = false
            api(
                onError = {
                    toast("Failed to send sms code, please try again.")
                },
                onTerminate = {
                    isEnabled = true
                    smsCodeDescriptionTV.text = buildClickableSpannedString()
                },
                onSuccess = {
                    smsCodeInputET.requestFocus()
                    showKeyboard(smsCodeInputET)
                    longToast("Sms code has been sent to your device.")
                }
            ) {
                // The tracking call sits inside the request block, so it runs as part of the api
                // call rather than before it.
                trackUserAction(label = "Resend code")
                twoFAViewModel.sendChallenge()
            }
        }
}
