/*
 * A bottom-sheet dialog sends an SMS verification code for one product, checks the code the user
 * enters, and reports the outcome to the MFAVerificationHandler supplied by the caller. The flow
 * starts in onViewCreated, which takes the first visible account for the product to get consumerId
 * and then sends the code. onStart wires up the resend button, the pin field and the verify
 * button, and registers an SMS receiver built with this fragment as its listener. Through
 * onSuccess and onActivityResult that receiver lets a consented SMS fill the pin field, and the
 * fill then goes through the same automatic verify path as typing. The receiver is registered in
 * onStart and unregistered in onStop, so these two calls must stay paired.
 */
package co.syvelix.view.mfa

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.data.model.service.wallet.Account
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.MFAVerificationHandler
import co.syvelix.data.repository.MfaRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.data.service.MfaVerifyRequest
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.KeyboardUtil
import co.syvelix.util.RetrofitLifecycleOwner
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttleClicks
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractDialogFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.AnkoContext
import org.koin.android.ext.android.inject
import retrofit2.HttpException
import java.util.regex.Pattern

/**
 * View members such as pincodeEditText, verifyBtn, resendCode and errorMessageTv come through
 * delegation to TwoFactorDialogUIImpl, and its createView builds them.
 */
class TwoFactorDialogFragment: AbstractDialogFragment(),
    TwoFactorDialogUI<TwoFactorDialogFragment> by TwoFactorDialogUIImpl(),
    RetrofitLifecycleOwner, ViewStateManager, SMSVerificationResultListener {

    /**
     * Stays 0 until the first account emission in onViewCreated sets it; both sendMFA and
     * MfaVerifyRequest are built from it.
     */
    private var consumerId: Int = 0
    /**
     * Set only by newInstance and never put in arguments, so a recreated fragment lacks it;
     * onViewCreated checks isInitialized before any call uses it.
     */
    private lateinit var mfaHandler: MFAVerificationHandler
    /**
     * Pending coroutine that reveals the verify button; it is cancelled before a new one is
     * launched and when verification succeeds.
     */
    internal var showVerifyBtnJob: Job? = null
    /**
     * Created once, on the first onStart, and reused across later start/stop cycles.
     */
    private var smsVerificationReceiver: BroadcastReceiver? = null
    override val trackingPageName: String = "2FA"

    /** 3 second delay before the verify button is shown. */
    private val DELAY_MS: Long = 3000

    companion object {

        /**
         * product goes through FragmentArgumentDelegate, while the handler is only held in a
         * field.
         */
        fun newInstance(
            product: ProductType,
            mfaHandler: MFAVerificationHandler
        ): TwoFactorDialogFragment {
            val f = TwoFactorDialogFragment()
            f.product = product
            f.mfaHandler = mfaHandler
            return f
        }
    }

    var product: ProductType by FragmentArgumentDelegate()
    private val customerRepository: CustomerRepository by inject()
    private val mfaRepository: MfaRepository by inject()
    /**
     * Group 1 keeps 1–2 leading chars, group 3 the last 2, group 2 the rest; "0412345645" gives
     * 04, 123456, 45. Inputs shorter than 3 chars don't match.
     */
    private val mobileNumberPattern: Pattern = Pattern.compile("(.{1,2})(.*)(.{2,2})")

    private val gsonParser: Gson by lazy {
        Gson()
    }

    /**
     * A getter, so each read asks the repository again; onViewCreated reads it once with take(1).
     */
    private val accountForProduct: Observable<Account>
        get() = walletRepository.visibleAccountForProduct(product)

    /**
     * We do not use wallet repository directly. We use accountForProduct instead.
     */
    private val walletRepository: WalletRepository by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        return createView(AnkoContext.create(context, this))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // show the keyboard when the dialog opens
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The system recreates this dialog without the caller's handler, so it closes instead of
        // sending a code whose check it could not report.
        if (!::mfaHandler.isInitialized) {
            dismiss()
            return
        }

        // take(1) sends one code per view creation even if the account stream emits again.
        lifecycleSubscribe(accountForProduct.take(1), onNext = {
            logEvent(page = "Send code")
            consumerId = it.consumerId
            callMfaSendWebservice()
        })
    }

    override fun onStart() {
        super.onStart()
        // Passing SmsRetriever.SEND_PERMISSION means only senders holding that permission can
        // deliver this broadcast.
        val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        if (smsVerificationReceiver == null) {
            smsVerificationReceiver = SmsVerificationReceiver(this)
        }
        (requireActivity() as AbstractActivity).registerReceiver(
            smsVerificationReceiver,
            intentFilter,
            SmsRetriever.SEND_PERMISSION,
            null
        )

        // Show the masked mobile number in the description, e.g. 04********45
        apiSubscribe(customerRepository.broadcast, onNext = {
            val mobile: String = it.mobileNumber
            val matcher = mobileNumberPattern.matcher(mobile)
            val mobileNumber: String = if (matcher.find()) {
                // CharArray(n).joinToString maps every element to "*", giving one asterisk per
                // hidden middle char; 0412345645 becomes 04******45.
                matcher.group(1) + CharArray(matcher.group(2).length).joinToString("") { "*" } +
                        matcher.group(3)
            } else {
                ""
            }

            twoFactorDesc.text = requireContext().getString(R.string.mfa_desc1, mobileNumber)
        })

        // call resend code when clicked on
        val resendCodeObs =
                resendCode.throttleClicks().doOnNext { logEvent(page = "Resend code") }
        // Clicks are throttled, so rapid taps send fewer codes.
        lifecycleSubscribe(resendCodeObs, onNext = {callMfaSendWebservice() })

        // call verify code as user type and code length becomes 6 digits
        val pinObs = pincodeEditText
                .textChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { txt -> logEvent(label = "MFA Code Text Changes", page =  "Verify code" , value = txt.length)}
                .filter { matchPinLength(it) }
                .map { it.toString() }
                .doOnNext { logEvent(label = "MFA Code Text Changes Match", page =  "Verify code") }
        // Every change whose length equals CUSTOM_PIN_LENGTH starts a verify; an SMS autofill goes
        // through the same path.
        lifecycleSubscribe(pinObs, onNext = ::callMfaVerifyWebservice)

        // The button sends whatever is typed, at any length, and relies on the server to reject
        // bad codes.
        lifecycleSubscribe(verifyBtn.trackedClicks(page = "Verify code"), onNext = {
            callMfaVerifyWebservice(pincodeEditText.text.toString())
        })
    }

    /**
     * Always check for code length to be exactly 6 digits.
     */
    private fun matchPinLength(text: CharSequence) = text.length == CUSTOM_PIN_LENGTH

    /**
     * Starts SMS User Consent with a null sender, so a message from any sender qualifies; a
     * failure there is logged and the code is still requested. On success, if the verify button is
     * hidden, its reveal is scheduled DELAY_MS later.
     */
    private fun callMfaSendWebservice() {
        // start listening for an incoming SMS from any sender
        try {
            SmsRetriever.getClient(requireContext()).startSmsUserConsent(null)
        } catch (e: Exception) {
            logNonFatalException(e)
        }

        apiSubscribe(mfaRepository.sendMFA(consumerId),
            onNext = {
                if (verifyBtn.visibility != View.VISIBLE) {
                    // Cancelling first keeps repeated resends from stacking several reveal jobs.
                    showVerifyBtnJob?.cancel()
                    showVerifyBtnJob = launch {
                        delay(DELAY_MS)
                        verifyBtn.visibility = View.VISIBLE
                    }
                }
                setupViewState(ViewState.CONTENT)
            },
            onError = {
                setupViewState(ViewState.ERROR_STATE)
                handleSmsErrorUI(it)
            }
        )
    }

    /**
     * Shows loading, then sends the code with the device's ANDROID_ID and consumerId. doOnNext
     * disables the verify button for each result before onNext handles it, and both result
     * branches enable it again.
     */
    private fun callMfaVerifyWebservice(code: String) {
        setupViewState(ViewState.LOADING)
        val deviceId = Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID)

        val callBody = MfaVerifyRequest(deviceId, code, consumerId)
        lifecycleSubscribe(mfaRepository.verifyMFA(callBody)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    verifyBtn.isEnabled = false
                },
                onNext = { apiResult ->
                    when (apiResult) {
                        is ApiSuccess -> {
                            // If onVerified or dismiss throws, the failure is handled like a
                            // rejected code, so the dialog stays open with an error.
                            try {
                                showVerifyBtnJob?.cancel()
                                verifyBtn.isEnabled = true
                                setupViewState(ViewState.CONTENT)
                                mfaHandler.onVerified(product)
                                dismiss()
                            } catch (t: Throwable) {
                                handleMfaVerifyError(t)
                            }
                        }
                        is ApiError -> {
                            // A wrapped ApiError is handled the same way as an error from the
                            // stream itself.
                            handleMfaVerifyError(apiResult.throwable)
                        }
                    }
                },
                onError = { throwable ->
                    handleMfaVerifyError(throwable)
                }
        )
    }

    /**
     * Order: the button is enabled again and the error panel shown, then the handler is told, then
     * the message text is set.
     */
    private fun handleMfaVerifyError(throwable: Throwable) {
        verifyBtn.isEnabled = true
        setupViewState(ViewState.ERROR_STATE)
        mfaHandler.onError(throwable)
        handleSmsErrorUI(throwable)
    }

    /**
     * Only HTTP errors get a server-specific message; connection, network and unknown errors share
     * one title, and any other category leaves the previous text.
     */
    private fun handleSmsErrorUI(t: Throwable) {
        when(handleError(t)) {
            IOResponse.HTTP_ERROR -> {
                val smsType: String? = resolveSmsErrorType(t)
                errorMessageTv.text = resolveErrorMessage(smsType)
            }
            IOResponse.CONNECTION_ERROR,IOResponse.NETWORK_ERROR,IOResponse.UNKNOWN_ERROR -> {
                errorMessageTv.text = requireContext().getString(R.string.connection_error_title)
            }
            else -> Unit
        }
    }

    fun handleError(throwable: Throwable): IOResponse {
        return throwable.convertToIOError()
    }

    /**
     * resendCode is disabled only while loading. The error panel uses INVISIBLE and keeps its
     * layout space, while the progress bar uses GONE. Other states are ignored.
     */
    override fun setupViewState(viewState: ViewState) {
        when (viewState) {
            ViewState.LOADING -> {
                progressBar.visibility = View.VISIBLE
                errorConstraint.visibility = View.INVISIBLE
                resendCode.isEnabled = false
            }
            ViewState.CONTENT -> {
                progressBar.visibility = View.GONE
                errorConstraint.visibility = View.INVISIBLE
                resendCode.isEnabled = true
            }
            ViewState.EMPTY_STATE, ViewState.ERROR_STATE -> {
                progressBar.visibility = View.GONE
                errorConstraint.visibility = View.VISIBLE
                resendCode.isEnabled = true
            }
            else -> Unit
        }
    }

    /**
     * null, which means the body could not be read, falls back to the connection error title; an
     * unknown message key falls back to mfa_network_error.
     */
    private fun resolveErrorMessage(smsErrorType: String?): String {

        return if(smsErrorType == null){
            requireContext().getString(R.string.connection_error_title)
        }else{
            when (smsErrorType){
                "SmsVerification.MobilePhoneNotFound" -> {
                    requireContext().getString(R.string.mfa_number_not_found)
                }
                "SmsVerification.InvalidCode" -> {
                    requireContext().getString(R.string.mfa_invalid_code)
                }
                "SmsVerification.CodeExpired" -> {
                    requireContext().getString(R.string.mfa_code_expired)
                }
                "SmsVerification.MaxRequestCountExceeded" -> {
                    requireContext().getString(R.string.mfa_max_sms_request)
                }
                else -> {
                    requireContext().getString(R.string.mfa_network_error)
                }
            }
        }
    }

    private fun resolveSmsErrorType(error: Throwable?): String? {
        try {
            // A non-HTTP throwable fails this cast. That, a missing body or unparseable JSON
            // throws, is logged below, and gives null.
            val errorBody = (error as HttpException).response()?.errorBody()?.string()
            return gsonParser.fromJson(errorBody, ErrorMessageModel::class.java).message
        } catch (e: Exception) {
            logNonFatalException(e)
        }

        return null
    }

    override fun onResume() {
        super.onResume()
        // auto focus on edit text view
        pincodeEditText.requestFocus()
    }

    /**
     * The reference is kept, so the next onStart registers the same receiver again.
     */
    override fun onStop() {
        super.onStop()
        val receiver = smsVerificationReceiver
        if (receiver != null) {
            (requireActivity() as AbstractActivity).unregisterReceiver(receiver)
        }
    }

    // Read the verification code from the consented SMS
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only the consent request; a declined prompt or missing data leaves the field for
        // manual entry.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SMS_CONSENT_REQUEST) {
            if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                // That gives all message to us. We need to get the code from inside with regex
                val message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
                // Only the first SMS_CODE_PATTERN match is used; setting it fires the pin text
                // change and so starts a verify if its length matches.
                SMS_CODE_PATTERN.find(message)?.let {
                    // auto fills the OTP text on successful SMS read
                    pincodeEditText.setText(it.value)
                }
            }
        }
    }

    // Show the SMS user consent prompt
    override fun onSuccess(intent: Intent) {
        // The user's choice in the consent prompt comes back in onActivityResult with
        // SMS_CONSENT_REQUEST.
        startActivityForResult(intent, SMS_CONSENT_REQUEST)
    }
    // The SMS could not be retrieved
    override fun onFail(e: Exception) {
        // Only logged; the user can still type the code.
        logNonFatalException(e)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // setContentView is overridden so the sheet behaviour is set up once the content exists:
        // expanded on show, no collapsed step, and not hideable by dragging.
        return object : BottomSheetDialog(context) {

            override fun setContentView(view: View) {
                super.setContentView(view)
                val bottomSheet =
                    findViewById<View>(R.id.design_bottom_sheet)
                val behavior =
                    BottomSheetBehavior.from(bottomSheet!!)
                // Expands fully each time the dialog is shown rather than opening at peek height.
                setOnShowListener { behavior.state = BottomSheetBehavior.STATE_EXPANDED }
                behavior.skipCollapsed = true
                behavior.isFitToContents = true
                setCanceledOnTouchOutside(true)

                KeyboardUtil(activity, view)

                //Set the coordinator layout behavior
                val parent = view.parent as View
                val params =
                    parent.layoutParams as CoordinatorLayout.LayoutParams
                val coordinatorBehavior = params.behavior
                (coordinatorBehavior as BottomSheetBehavior<*>).isFitToContents = true

                //Disable hideable
                val parentBehavior = BottomSheetBehavior.from(parent)
                // With hiding off, a drag down can't dismiss the sheet, although a touch outside
                // still cancels it.
                parentBehavior?.isHideable = false

                //Set the min height
                parentBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Making peek height match the sheet height means any collapse leaves the
                        // sheet at full height.
                        parentBehavior.peekHeight = bottomSheet.height
                    }
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // intentionally ignore state here
                    }
                })
            }
        }
    }
}
