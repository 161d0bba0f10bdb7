/*
 * Runs the checkout flow. It reads a shopping cart from the launching intent and shows a
 * bottom-sheet fragment for it. After authentication it loads accounts and the customer at the
 * same time, then submits the checkout. CheckoutViewModel holds the shared state: the cart is
 * stored there first, hasLoadedContent is posted false when the sheet is shown and true once
 * checkout succeeds. The checkout request runs only after both loads have finished and
 * isCheckoutReady holds. A missing cart ends the activity with an error.
 */
package co.syvelix.sdk.intra.internal.ui.checkout

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.api
import co.syvelix.sdk.core.internal.helper.ext.clearAndAddFragment
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.finishWithCancel
import co.syvelix.sdk.core.internal.helper.ext.finishWithError
import co.syvelix.sdk.core.internal.helper.ext.launchWithErrorHandler
import co.syvelix.sdk.core.internal.helper.ext.toast
import co.syvelix.sdk.core.internal.helper.ext.viewModel
import co.syvelix.sdk.core.internal.module.TrackingModule
import co.syvelix.sdk.core.internal.ui.base.BottomSheetViewHolder
import co.syvelix.sdk.core.internal.ui.base.FlowActivity
import co.syvelix.sdk.internal.helper.ext.setStatusBarTransparent
import co.syvelix.sdk.intra.R
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart
import co.syvelix.sdk.login.internal.ui.base.AbstractSecurityActivity
import kotlinx.coroutines.joinAll

internal class CheckoutActivity : AbstractSecurityActivity(), FlowActivity, BottomSheetViewHolder {

    override val flowType: FlowType = FlowType.CHECKOUT

    override val bottomSheetContainerId: Int = R.id.bottom_sheet_container

    private val checkoutViewModel: CheckoutViewModel by viewModel()

    /**
     * Looked up on each access rather than cached, so it only resolves once setContentView has run
     * in renderViews.
     */
    private val touchCancelView
        get() = findViewById<View>(R.id.view_touch_cancel)

    /**
     * Assigned in renderViews only when the intent carries a cart; checkout reads it, so it
     * depends on that assignment having happened.
     */
    private lateinit var shoppingCart: ZipShoppingCart
    /**
     * Kept so that a new back-press toast cancels the previous one instead of stacking on it.
     */
    private var currentToast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Drop saved fragment state so fragments are not restored.
        savedInstanceState?.remove("android:support:fragments")

        // The removal must come before super.onCreate, because the base class restores fragments
        // from the bundle it is given.
        super.onCreate(savedInstanceState)
        renderViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun renderViews() {
        setContentView(R.layout.co_syvelix_activity_checkout)
        setStatusBarTransparent()

        // The cart is tracked, stored on the view model, then rendered; if the extra is absent the
        // let block is skipped and the elvis branch finishes with an error.
        intent.extras?.getParcelable<ZipShoppingCart>("zip_shopping_cart")?.let {
            shoppingCart = it

            TrackingModule.trackCheckoutEvent(ZipSDKAnalyticEvent.Action.GET_CART)
            checkoutViewModel.cart = shoppingCart

            renderBottomSheet(shoppingCart)
        } ?: finishWithError("Retrieval of Zip shopping cart failed.")
    }

    override fun onAuthSuccess() {
        launchWithErrorHandler(defaultErrorHandler) {
            fetchCustomerAndAccounts()

            if (checkoutViewModel.isCheckoutReady) {
                checkout()
            }
        }
    }

    suspend fun fetchCustomerAndAccounts() {
        with(checkoutViewModel) {
            // Both api calls return jobs before either is awaited, so accounts and customer load
            // concurrently, each with maxRetries of 1 and the same error handler.
            val fetchAccountJob = api(
                maxRetries = 1,
                onError = defaultErrorHandler,
                onStart = { TrackingModule.trackCheckoutEvent(ZipSDKAnalyticEvent.Action.GET_ACCOUNT) },
                onInvoke = {
                     fetchAccounts().checkAvailableBalances()
                }
            )

            val fetchCustomerJob = api(
                maxRetries = 1,
                onError = defaultErrorHandler,
                onStart = { TrackingModule.trackCheckoutEvent(ZipSDKAnalyticEvent.Action.GET_CUSTOMER) },
                onInvoke = { fetchCustomer() }
            )

            // Suspends until both jobs complete, so onAuthSuccess checks isCheckoutReady only
            // after both loads have ended.
            joinAll(fetchAccountJob, fetchCustomerJob)
        }
    }

    /**
     * Allows maxRetries of 2. On success it posts hasLoadedContent true, reversing the false
     * posted in renderBottomSheet.
     */
    private fun checkout() = with(checkoutViewModel) {
        api(
            maxRetries = 2,
            onError = defaultErrorHandler,
            onStart = { TrackingModule.trackCheckoutEvent(ZipSDKAnalyticEvent.Action.CHECKOUT) },
            onInvoke = { requestCheckout(shoppingCart) },
            onSuccess = { _ ->
                logger.debug("Successfully, fetched accounts, customer and checkout!")
                hasLoadedContent.postValue(true)
            }
        )
    }

    override fun onBackPressed() {
        // While views are locked, the back press is absorbed and a toast is shown instead, with
        // any earlier toast cancelled first.
        if (isViewsLocked()) {
            currentToast?.cancel()
            currentToast = toast("Transaction is in progress, please wait...")
        } else {
            super.onBackPressed()
        }
    }

    private fun renderBottomSheet(args: ZipShoppingCart) {
        // Tapping touchCancelView finishes the activity with a cancel result.
        touchCancelView.clicks { finishWithCancel() }
        clearAndAddFragment(
            R.id.bottom_sheet_container,
            CheckoutFragment.newInstance(args),
            false
        )
        // Marks content as not loaded until checkout succeeds.
        checkoutViewModel.hasLoadedContent.postValue(false)
    }
}
