/*
 * Drives giftcard checkout through the SDK and, once payment succeeds, places the order and opens
 * the success screen. checkoutGiftcard builds a cart with a generated reference, remembers the
 * fallback URI and the giftcard, and launches the SDK. When something is missing, or an error is
 * reported later, the user gets a snackbar or is sent to the browser URL in the URI's
 * zipAppFallbackUrl parameter. handleGiftcardSuccessResponse turns the remembered giftcard and
 * current customer into an order, sends it, and on success pushes GiftcardsSuccessFragment. setup
 * must be called first, since every visible effect goes through the stored NavigationViewModel.
 */
package co.syvelix.view.giftcards

import android.net.Uri

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.common.LoadingIndicatorMessage
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.pojo.common.dismissLoadingIndicatorMessage
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.IOResponse
import co.syvelix.data.model.service.convertToIOError
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.CustomerRepository
import co.syvelix.data.repository.GiftcardsRepository
import co.syvelix.data.repository.WalletRepository
import co.syvelix.sdk.core.internal.data.model.AuthState
import co.syvelix.sdk.intra.data.model.ZipSDKInternalResult
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.util.logBrazeCustomEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.openUriInBrowser
import co.syvelix.util.withHttpErrorRetries
import co.syvelix.view.NavigationViewModel
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.DisposableContextViewModel
import co.syvelix.view.giftcards.data.Giftcard
import co.syvelix.view.giftcards.data.GiftingInfo
import co.syvelix.view.sdk.ZipSDKInternalManager

import java.lang.ref.WeakReference
import java.util.zip.CRC32

import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

const val giftcardsPlaceOrderTag = "giftcards_place_order_error"

/**
 * Time in milliseconds that the error snackbar stays before the browser fallback opens.
 */
private const val giftcardErrorBrowserRedirectDelayInMillis = 3000L

class GiftcardViewModel : DisposableContextViewModel(), KoinComponent {

    private val walletRepository by inject<WalletRepository>()
    private val giftcardsRepository by inject<GiftcardsRepository>()
    private val customerRepository by inject<CustomerRepository>()

    /**
     * Because this is lateinit, any method that reaches navModel before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navModel: NavigationViewModel
    /**
     * Last URI given to checkoutGiftcard, reused by the no-argument handleGiftcardCheckoutError.
     */
    private var fallbackUrl: Uri? = null

    /**
     * Giftcard being paid for; set only when the SDK is launched and cleared after the place-order
     * result, and read in between for the order, the gifting info and the tracking data.
     */
    private var currentGiftcard: Giftcard? = null

    fun setup(navModel: NavigationViewModel) {
        this.navModel = navModel
    }

    private fun showError(@StringRes messageRes: Int) {
        navModel.messageSnackbarSubject.onNext(SnackbarMessage(messageRes))
    }

    /**
     * When the URI has no zipAppFallbackUrl parameter, nothing happens: no browser opens and no
     * message is shown.
     */
    private fun checkoutFallback(uri: Uri, immediateRedirect: Boolean = false) {
        // get fallback url and, if present, open it in the browser either immediately
        // or after showing an error message for a short delay.
        val zipAppFallbackUrl: String? = try {
            // guard against getQueryParameter throwing on a URI it can't handle
            uri.getQueryParameter("zipAppFallbackUrl")
        } catch (e: Exception) {
            null
        }
        zipAppFallbackUrl?.let {
            if (immediateRedirect)
                ZipApp.context.openUriInBrowser(it, false, true)
            else {
                showError(R.string.giftcard_checkout_redirect_fail_text)
                // Launched in viewModelScope, so the delayed browser open is cancelled if the view
                // model is cleared first.
                viewModelScope.launch {
                    delay(giftcardErrorBrowserRedirectDelayInMillis)
                    ZipApp.context.openUriInBrowser(it, false, true)
                }
            }
        }
    }

    fun checkoutGiftcard(
        activity: WeakReference<AbstractActivity>,
        giftcard: Giftcard,
        authState: AuthState,
        uri: Uri
    ) {
        // The indicator is dismissed on every path through this method, including the browser
        // fallback below.
        navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        // fetch the merchant API key for this giftcard
        val apiKey = fetchMerchantApiKey(ZipApp.context, giftcard)
        // generate shopping cart
        val shoppingCart = giftcard.toShoppingCart(referenceId = generateReferenceId())

        // set fallback URL
        fallbackUrl = uri

        // A missing merchant key or a giftcard that yields no cart both go to the delayed browser
        // fallback, which shows an error message first.
        if (apiKey == null || shoppingCart == null) {
            // fallback to browser
            checkoutFallback(uri)
        } else {
            // If the activity has already been collected, the SDK is not launched and
            // currentGiftcard is left unchanged; only an error snackbar is shown.
            activity.get()?.let {
                // Set before logging, so giftcardSDKBrazeTrackingData reads this card's name and
                // price.
                currentGiftcard = giftcard

                // call zip sdk
                ZipSDKInternalManager.getInstance().checkout(
                    activity = it,
                    shoppingCart = shoppingCart,
                    apiKey = apiKey,
                    authState = authState,
                    requestCode = 1007
                )
                logBrazeCustomEvent(ZipApp.context, R.string.braze_custom_event_sdk_launch, giftcardSDKBrazeTrackingData)
            } ?: showError(R.string.sdk_checkout_fail_text)
        }
    }

    /**
     * With immediateRedirect the error is not inspected and the browser opens at once. A null
     * throwable, or one that convertToIOError maps to null or to another category, falls back to
     * the browser after the delay.
     */
    fun handleGiftcardCheckoutError(
        throwable: Throwable?,
        uri: Uri,
        immediateRedirect: Boolean = false
    ) {
        // HTTP, network and connection errors only show a message; anything else falls back to the browser
        if (immediateRedirect) {
            checkoutFallback(uri, immediateRedirect)
        } else {
            throwable?.convertToIOError()?.let {
                when (it) {
                    IOResponse.HTTP_ERROR,
                    IOResponse.NETWORK_ERROR,
                    IOResponse.CONNECTION_ERROR -> {
                        showError(R.string.sdk_checkout_fail_text)
                    }
                    else -> checkoutFallback(uri)
                }
            } ?: checkoutFallback(uri)
        }
        // Runs on every branch, so the loading indicator is always dismissed after an error.
        navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
    }

    /**
     * For callers that have no throwable or URI. It uses the URI stored by the last
     * checkoutGiftcard; when there is none, it only shows an error and dismisses the loading
     * indicator.
     */
    fun handleGiftcardCheckoutError() {
        fallbackUrl?.let {
            handleGiftcardCheckoutError(null, it)
        } ?: run {
            showError(R.string.sdk_checkout_fail_text)
            navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        }
    }

    /**
     * Reads the current value of customerBehaviorSubject, so the customer must already be loaded;
     * with no customer, only a non-fatal exception is logged and the user sees no message.
     */
    internal fun handleGiftcardSuccessResponse(result: ZipSDKInternalResult) {
        val customer = customerRepository.customerBehaviorSubject.value
        customer?.let {
            // If currentGiftcard is null or toOrder returns null, the user gets an error snackbar
            // and the giftcard, customer and SDK result are logged.
            currentGiftcard?.toOrder(
                customer = it,
                chargeId = result.chargeResponse.id,
                reference = result.shoppingCart.reference
            )?.also { order ->
                navModel.loadingIndicatorSubject.onNext(LoadingIndicatorMessage())
                // transactionInProgress stays true until the result handler below resets it.
                navModel.transactionInProgress = true
                // take(1) limits handling to the first result emitted after withHttpErrorRetries.
                giftcardsRepository.placeOrder(order)
                    .withHttpErrorRetries()
                    .take(1)
                    .doOnError { error ->
                        logNonFatalException(
                            Exception(
                                "giftcards_place_order_error: place order subscription onError",
                                error
                            )
                        )
                    }
                    .compositeSubscribe("giftcardPlaceOrder") { placeOrderResponse ->
                        var logException: Exception? = null
                        when (placeOrderResponse) {
                            is ApiSuccess -> {
                                // getGiftcardGiftingInfo is evaluated here, before currentGiftcard
                                // is cleared below, so the success screen receives this giftcard's
                                // gifting details.
                                try {
                                    placeOrderResponse.data
                                    handleOrderSuccess(
                                        shoppingCart = result.shoppingCart,
                                        giftingInfo = getGiftcardGiftingInfo()
                                    )
                                } catch (throwable: Throwable) {
                                    // An exception thrown while opening the success screen is
                                    // logged and handled like an API error.
                                    logException = Exception(
                                        "giftcards_place_order_error: place order api error",
                                        throwable
                                    )
                                }
                            }
                            is ApiError -> {
                                logException = Exception(
                                    "giftcards_place_order_error: place order api error",
                                    placeOrderResponse.throwable
                                )
                            }
                        }
                        // Both failure paths end here with a log entry and an error snackbar; on
                        // success logException stays null.
                        logException?.let {
                            logNonFatalException(it)
                            handleGiftcardError()
                        }
                        // Runs after success and failure alike, so a later SDK result that arrives
                        // without a new checkout cannot form an order.
                        currentGiftcard = null
                        navModel.transactionInProgress = false
                    }
            } ?: run {
                showError(R.string.sdk_checkout_fail_text)
                logNonFatalException(
                    IllegalStateException(
                        "giftcards_place_order_error: Order object cannot be created from: $currentGiftcard. For customer $customer, with result from SDK $result"
                    )
                )
            }
        } ?: run {
            logNonFatalException(IllegalStateException("giftcards_place_order_error: customer value is null"))
        }
    }

    private fun handleOrderSuccess(shoppingCart: ZipShoppingCart, giftingInfo: GiftingInfo) {
        navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
        val successFragment =
            GiftcardsSuccessFragment.newInstance(shoppingCart = shoppingCart, giftingInfo = giftingInfo)
        navModel.fragmentSubject.onNext(successFragment)
        walletRepository.refresh()
    }

    private fun handleGiftcardError() {
        navModel.messageSnackbarSubject.onNext(
            SnackbarMessage(
                R.string.sdk_checkout_fail_text,
                success = false
            )
        )
        navModel.loadingIndicatorSubject.onNext(dismissLoadingIndicatorMessage)
    }

    /**
     * Builds a reference from the last 12 digits of the current epoch milliseconds followed by a
     * two-digit number derived from the customer ID. For example, at 1700000123456 ms with a CRC32
     * remainder of 7, the result is 700000123456 followed by 07, giving 70000012345607. The same
     * customer always gets the same two digits. Without a customer ID, or if hashing throws, a
     * random 0 to 99 is used and the case is logged.
     */
    private fun generateReferenceId(): String {
        val weakFactor = try {
            UserPreferences.customerId?.let {
                val crc = CRC32()
                crc.update(it.toByteArray())
                // The CRC32 value fits in 32 bits, so toUInt keeps it exact, and rem 100 gives 0
                // to 99.
                crc.value.toUInt().rem(100.toUInt()).toInt()
            }
        } catch (e: Exception) {
            logNonFatalException(e)
            null
        } ?: run {
            logNonFatalException(IllegalStateException("giftcard purchase: customer ID should never be null"))
            Random.nextInt(0, 100)
        }

        val todayTime = System.currentTimeMillis().toString().takeLast(12)
        // padStart keeps the suffix at two characters, so 7 becomes 07 and the reference stays 14
        // characters long while the millisecond count has at least 12 digits.
        return "${todayTime}${weakFactor.toString().padStart(2, '0')}"
    }

    /**
     * Returns the recipient as "Name (email)" plus the schedule date only when the current
     * giftcard has gifting set; otherwise, including when there is no current giftcard, it returns
     * GiftingInfo.EMPTY.
     */
    fun getGiftcardGiftingInfo() =
        currentGiftcard?.takeIf { it.gifting != null }?.let {
            GiftingInfo(
                recipientInfo = "${it.getRecipientName()} (${it.getRecipientEmail()})",
                deliveryDate = it.getScheduleDate()
            )
        } ?: GiftingInfo.EMPTY

    /**
     * This is a getter, so a fresh map is built from currentGiftcard on every read. With no
     * current giftcard, cardName is null and price is the text "null", since toString on a null
     * receiver returns that.
     */
    val giftcardSDKBrazeTrackingData: Map<String, String?> get() = mutableMapOf<String, String?>().apply {
        put("cardName", currentGiftcard?.cardName)
        put("price", currentGiftcard?.price.toString())
    }
}
