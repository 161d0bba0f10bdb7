/*
 * Shows an agreement screen whose paragraph is assembled from string-array resources picked by the
 * flow type held in the activity-shared AuthViewModel, ending with a tappable line that opens a
 * link in the internal browser. The fragment gets its AuthState through fragment arguments, set by
 * getInstance. On agree, it passes that state to the view model's save call for the current flow
 * type and finishes the activity with success. On cancel, it finishes the activity with an
 * AgreementCancelledException.
 */
package co.syvelix.sdk.login.internal.ui

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.error.exception.AgreementCancelledException
import co.syvelix.sdk.core.internal.helper.delegate.FragmentArgumentDelegate
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.finishWithError
import co.syvelix.sdk.core.internal.helper.ext.finishWithSuccess
import co.syvelix.sdk.core.internal.helper.ext.openUriInInternalBrowser
import co.syvelix.sdk.core.internal.helper.ext.requireViewById
import co.syvelix.sdk.core.internal.ui.base.AbstractFragment
import co.syvelix.sdk.core.internal.ui.common.style.CustomTypefaceSpan
import co.syvelix.sdk.login.R
import com.google.android.material.button.MaterialButton

internal class AuthAgreementFragment : AbstractFragment() {

    /**
     * Backed by fragment arguments through the delegate, so the value is assigned in getInstance
     * and read only when the user agrees.
     */
    private var authState: AuthState by FragmentArgumentDelegate()

    // Shared with the hosting activity
    private val authViewModel: AuthViewModel by lazy {
        // The lazy block calls requireActivity, so the first access must happen while the fragment
        // is attached; later accesses reuse that instance.
        ViewModelProvider(requireActivity()).get(AuthViewModel::class.java)
    }

    override val trackingPage: ZipSDKAnalyticEvent.Page = ZipSDKAnalyticEvent.Page.ACKNOWLEDGEMENT_PAGE

    /**
     * These getters look the view up on every access, so they only work once the layout from
     * onCreateView exists.
     */
    private val titleTV: TextView
        get() = requireViewById(R.id.tv_auth_agreement_title)

    private val paragraphTV: TextView
        get() = requireViewById(R.id.tv_auth_agreement_paragraph)

    private val cancelButton: MaterialButton
        get() = requireViewById(R.id.button_auth_agreement_cancel)

    private val agreeButton: MaterialButton
        get() = requireViewById(R.id.button_auth_agreement_agree)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.co_syvelix_fragment_auth_agreement, container, false)

    override fun renderViews() {
        super.renderViews()
        logger.debug("Showing acceptance screen...")
        paragraphTV.text =
            getString(R.string.co_syvelix_auth_agreement_paragraph, getString(R.string.co_syvelix_sdk_merchant_name))
        titleTV.text = getString(R.string.co_syvelix_auth_agreement_title)

        val paragraph = SpannableStringBuilder()
        // Any flow type other than CHECKOUT falls through to the subscription array.
        val agreementStringArray =
            if (authViewModel.authType == FlowType.CHECKOUT) {
                resources.getStringArray(R.array.co_syvelix_checkout_agreement_paragraph)
            } else {
                resources.getStringArray(R.array.co_syvelix_subscription_agreement_paragraph)
            }
        paragraph.prepareAgreementText(agreementStringArray)

        val lastLine = resources.getString(R.string.co_syvelix_user_agreement_text)
        val linkUrl = resources.getString(R.string.co_syvelix_user_agreement_link)

        paragraph.append(lastLine)
        // The span starts at the current length minus the last line's length, so it covers exactly
        // the appended text; for example, a 200-character builder whose last 30 characters are
        // that line gets the span over 170 to 200.
        paragraph.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    trackUserAction(label = "Zip Recurring Payments & Information")
                    activity?.openUriInInternalBrowser(linkUrl)
                }
            },
            paragraph.length - lastLine.length,
            paragraph.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
        // link would not respond.
        paragraphTV.text = SpannedString(paragraph)
        paragraphTV.isClickable = true
        paragraphTV.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Reads indices 0 to 5 for checkout and 0 to 6 otherwise, so the checkout array needs at least
     * six entries and the subscription array seven, or indexing throws. Entry 0 gets the medium
     * typeface when it loads and is appended plain otherwise.
     */
    private fun SpannableStringBuilder.prepareAgreementText(agreementStringArray: Array<String>) {
        getMediumTypefaceSpan()?.also { typefaceSpan ->
            this.length.let { lengthBeforeAppend ->
                this.append(agreementStringArray[0])
                this.setSpan(
                    typefaceSpan,
                    lengthBeforeAppend,
                    this.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        } ?: run {
            this.append(agreementStringArray[0])
        }

        if (authViewModel.authType == FlowType.CHECKOUT) {
            // IntRange is inclusive, so this appends entries 1 through 5.
            IntRange(1, 5).forEach { index ->
                this.append(agreementStringArray[index])
            }
        } else {
            IntRange(1, 6).forEach { index ->
                // The fifth subscription line is shown in the medium typeface
                if (index == 4) {
                    // A new span is created here rather than reusing the one from entry 0, because
                    // a single span object can mark only one range in a Spannable.
                    getMediumTypefaceSpan()?.also { typefaceSpan ->
                        this.length.let { lengthBeforeAppend ->
                            this.append(agreementStringArray[index])
                            this.setSpan(
                                typefaceSpan,
                                lengthBeforeAppend,
                                this.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    } ?: run {
                        this.append(agreementStringArray[index])
                    }
                } else {
                    this.append(agreementStringArray[index])
                }
            }
        }
    }

    /**
     * Returns null if the font cannot be loaded or the lookup yields null, since the !! failure is
     * caught by runCatching; callers then append the text unstyled.
     */
    private fun getMediumTypefaceSpan(): CustomTypefaceSpan? = runCatching {
        val medium = ResourcesCompat.getFont(requireContext(), R.font.co_syvelix_rubik_medium)
        CustomTypefaceSpan(medium!!)
    }.getOrNull()

    override fun bindViewEvents() {
        cancelButton.clicks {
            trackUserAction(label = "Cancel")
            logger.verbose("User cancelled acknowledgement screen")
            requireActivity().finishWithError(AgreementCancelledException())
        }

        agreeButton.clicks {
            trackUserAction(label = "Agree & continue")
            logger.verbose("User accepted acknowledgement screen")

            // For other flow types nothing is saved, yet the activity still finishes with success.
            when (authViewModel.authType) {
                FlowType.CHECKOUT -> authViewModel.saveOAuthToken(authState)

                FlowType.SUBSCRIPTION -> authViewModel.savePaymentToken(authState)
                else -> {}
            }
            requireActivity().finishWithSuccess()
        }
    }

    companion object {

        /**
         * Assigning through the delegate stores the state in the new fragment's arguments before
         * it is attached.
         */
        fun getInstance(authState: AuthState): AuthAgreementFragment =
            AuthAgreementFragment().apply {
                this.authState = authState
            }
    }
}
