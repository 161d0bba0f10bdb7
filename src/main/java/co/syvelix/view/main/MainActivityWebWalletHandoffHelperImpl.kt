/*
 * Reacts to handoff messages that the wallet web views send back to MainActivity. handleHandoff
 * picks a data handler for the handoff's event and logs an analytics action for tracked events. It
 * then subscribes to the handler's result on the main thread, tied to the activity lifecycle. When
 * that result succeeds, dispatchUIAction routes by event to a per-event method. Most of these hide
 * the web view and post a success or failure snackbar through navModel. A handler error is only
 * logged as non-fatal, and no UI action runs.
 */
package co.syvelix.view.main

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.Event
import co.syvelix.data.model.pojo.common.SnackbarMessage
import co.syvelix.data.model.service.onboarding.OnboardingStage
import co.syvelix.data.model.webview.EMPTY_HANDOFF
import co.syvelix.data.model.webview.Handoff
import co.syvelix.di.HandoffDataHandlerFactory
import co.syvelix.di.KoinName
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.EventType
import co.syvelix.util.hasVisibleWebViewFragment
import co.syvelix.util.logBrazeCustomEvent
import co.syvelix.util.logEvent
import co.syvelix.util.logNonFatalException
import co.syvelix.util.nextStage
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class MainActivityWebWalletHandoffHelperImpl: WebWalletHandoffHelper<MainActivity>, KoinComponent {

    private val PRODUCT_PAGE = "product"
    private val INSTORE_PAGE = "instore"

    /**
     * Each entry pairs an analytics action name with a page name. For example, PAYMENT_DONE logs
     * action "payment_made" against "product". Events not in the map, such as UNAUTHORISED, log
     * nothing.
     */
    private val eventTrackingActionMap = mapOf(
        Event.BILL_PAYMENT_DONE to Pair("bill_payed", PRODUCT_PAGE),
        Event.PAYMENT_DONE to Pair("payment_made", PRODUCT_PAGE),
        Event.PAYMENT_METHODS_UPDATED to Pair("payment_method_updated", PRODUCT_PAGE),
        Event.SCHEDULE_UPDATED to Pair("schedule_updated", PRODUCT_PAGE),
        Event.CONTRACT_ACCEPTED to Pair("contract_accepted", PRODUCT_PAGE),
        Event.LIMIT_INCREASED to Pair("limit_increased", PRODUCT_PAGE),
        Event.IN_STORE_CHECKOUT_COMPLETED to Pair("checkout_complete", INSTORE_PAGE)
    )

    /**
     * Resolved from Koin lazily, on the first handleHandoff call.
     */
    private val handoffDataHandlerFactory: HandoffDataHandlerFactory by inject()

    /**
     * An extension on MainActivity, so lifecycle and logEvent inside resolve against the activity
     * instance.
     */
    override fun MainActivity.handleHandoff(handoff: Handoff) {

        val dataHandler = handoffDataHandlerFactory.getInstance(handoff.event)

        // The second pair element is the page name, passed as logEvent's event argument; the first
        // goes in as the action.
        eventTrackingActionMap[handoff.event]?.let { (action, event) ->
            logEvent(EventType.USER_ACTION, event, action = action)
        }

        // Results are observed on the main thread because every UI action touches views or
        // subjects. AutoDispose ends the subscription when the activity lifecycle reaches its
        // matching end event. A handler that finishes after that point triggers no UI action.
        dataHandler.handle(handoff).observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable<Any>(
                    AndroidLifecycleScopeProvider
                        .from(lifecycle)
                )
            )
            .subscribe({ dispatchUIAction(this, handoff) }) { logNonFatalException(it) }
    }

    /**
     * Events without a branch fall through to handleDefaultUIAction.
     */
    private fun dispatchUIAction(activity: MainActivity, handoff: Handoff) {
        when (handoff.event) {
            Event.UNAUTHORISED -> handleUnauthorizedUIAction(activity, handoff)
            Event.SCHEDULE_UPDATED -> handleScheduleUpdatedUIAction(activity, handoff)
            Event.PAYMENT_METHODS_UPDATED -> handleUpdatePaymentMethodUIAction(activity, handoff)
            Event.PAYMENT_DONE -> handleMakePaymentUIAction(activity, handoff)
            Event.LIMIT_INCREASED -> handleLimitIncreaseUIAction(activity, handoff)
            Event.LIMIT_REQUEST_STATUS_UPDATED -> handleLimitIncreaseRequestUIAction(activity, handoff)
            Event.LIMIT_REQUEST_CANCELLED -> handleLimitIncreaseRequestCancelled(activity, handoff)
            Event.BILL_PAYMENT_DONE -> handleBillPaymentDoneUIAction(activity, handoff)
            Event.ORIGINATION_COMPLETED -> handleApplicationCompletedUIAction(activity, handoff)
            Event.OVERVIEW_LOADED -> handleOverviewLoadedUIAction(activity, handoff)
            Event.EDIT_PERSONAL_DETAIL_COMPLETED -> handleEditPersonalDetailCompletedUIAction(activity, handoff)
            Event.EXPLORE_NAVIGATION -> handleExploreNavigationUIAction(activity, handoff)
            Event.IN_STORE_CHECKOUT_COMPLETED -> handleInstoreCheckoutUIAction(activity, handoff)
            else -> handleDefaultUIAction(activity, handoff)
        }
    }

    private fun handleDefaultUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {

        } else {

        }
    }

    /**
     * Acts only on a failed handoff; a successful UNAUTHORISED handoff changes nothing.
     */
    private fun handleUnauthorizedUIAction(activity: MainActivity, handoff: Handoff) {
        if (!handoff.success) {
            activity.hideWebViewIfNeeded()
            // Asks every web view to reload through the activity's subject before the delayed
            // notice below.
            activity.refreshAllWebViewsSubject.onNext(Unit)
            // Runs in the activity's coroutine scope. After 10000 ms (10 s) it emits
            // EMPTY_HANDOFF, so listeners on unauthorisedEventSubject get no event data.
            activity.launch {
                delay(10000)
                activity.navModel.unauthorisedEventSubject.onNext(EMPTY_HANDOFF)
            }
        }
    }

    private fun handleScheduleUpdatedUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {
            activity.hideWebViewIfNeeded()
            // A null current stage skips the stage change, but the success snackbar below is still
            // shown.
            activity.onboardingStageSubject.value?.let {
                // Enum range check by declaration order, inclusive of both ends. A user at any
                // stage from MAKE_PURCHASE through SETUP_SCHEDULE gets the Braze event and moves
                // to EXPLORE_ZIP.
                if (it in OnboardingStage.MAKE_PURCHASE..OnboardingStage.SETUP_SCHEDULE) {
                    ZipApp.context.logBrazeCustomEvent(R.string.braze_custom_event_repayments_schedule_update)
                    activity.onboardingStageSubject.nextStage(OnboardingStage.EXPLORE_ZIP)
                }
            }
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.schedule_updated_success_text)
            )
        } else {
            // Failure snackbars across this class pass false as the second SnackbarMessage
            // argument; success ones pass only the text.
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.schedule_updated_fail_text, false)
            )
        }
    }

    private fun handleMakePaymentUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {
            activity.hideWebViewIfNeeded()
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.make_payment_success_text)
            )
        } else {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.make_payment_fail_text, false)
            )
        }
    }

    private fun handleApplicationCompletedUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {
            activity.hideWebViewIfNeeded()
        }
    }

    private fun handleOverviewLoadedUIAction(activity: MainActivity, handoff: Handoff) {

    }

    private fun handleBillPaymentDoneUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {
            activity.hideWebViewIfNeeded()
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.bill_payment_success_text)
            )
            // Waits 2000 ms before emitting on the wallet web view refresh subject. The subject is
            // looked up in Koin by name at emission time, not when the coroutine starts.
            activity.launch {
                delay(2000)
                activity.get<PublishSubject<Unit>>(KoinName.WALLET_WEBVIEW_REFRESH.name).onNext(Unit)
            }
        } else {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.bill_payment_fail_text, false)
            )
        }
    }

    private fun handleLimitIncreaseUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {
            activity.hideWebViewIfNeeded()
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.limit_increase_success_text)
            )
        } else {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.limit_increase_fail_text, false)
            )
        }
    }

    private fun handleLimitIncreaseRequestUIAction(activity: MainActivity, handoff: Handoff) {
        // The wallet is refreshed on both success and failure, before the outcome is checked.
        activity.walletRepository.refresh()
        if (handoff.success) {
            activity.hideWebViewIfNeeded()
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.limit_increase_request_success_text)
            )
        } else {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.limit_increase_request_fail_text, false)
            )
        }
    }

    private fun handleLimitIncreaseRequestCancelled(activity: MainActivity, handoff: Handoff) {
        // Unlike the other handlers, this one hides the web view whatever the outcome.
        activity.hideWebViewIfNeeded()
        val snackbarMsg = if (handoff.success) {
            SnackbarMessage(R.string.limit_increase_cancel_success_text)
        } else {
             SnackbarMessage(R.string.limit_increase_cancel_fail_text, false)
        }

        activity.navModel.messageSnackbarSubject.onNext(snackbarMsg)
    }

    /**
     * Neither branch hides the web view; only the snackbar differs.
     */
    private fun handleUpdatePaymentMethodUIAction(activity: MainActivity, handoff: Handoff) {
        if (handoff.success) {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.update_payment_method_success_text)
            )
        } else {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.update_payment_method_fail_text, false)
            )
        }
    }

    private fun handleEditPersonalDetailCompletedUIAction(
        activity: MainActivity,
        handoff: Handoff
    ) {
        // Does nothing when no web view fragment is visible, so a late handoff cannot pop messages
        // over other screens.
        if (!activity.supportFragmentManager.hasVisibleWebViewFragment()) {
            return
        }

        // A handoff without a payload just closes the web view. With a payload, success shows a
        // snackbar and leaves the web view open, and failure shows a dialog.
        if (!handoff.hasPayload) {
            activity.hideWebViewIfNeeded()
        } else if (handoff.success) {
            activity.navModel.messageSnackbarSubject.onNext(
                SnackbarMessage(R.string.update_details_success_message)
            )
        } else {
            AnkoMaterialAlertDialogBuilder(activity).apply {
                builder.setMessage(R.string.update_details_failure_message_body)
                builder.setTitle(R.string.update_details_failure_message_title)
                // The dialog has one button, which only dismisses it.
                positiveButton("OKAY GOT IT") { it.dismiss() }
            }.show()
        }
    }

    private fun handleExploreNavigationUIAction(
        activity: MainActivity,
        handoff: Handoff
    ) {
        // Ignored unless a web view fragment is visible.
        activity.supportFragmentManager.run {
            if (hasVisibleWebViewFragment()) {
                // Pops the back stack down to and including the entry named "1", then switches the
                // bottom navigation to the shop tab.
                popBackStack("1", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                activity.bottomNav.selectedItemId = R.id.tab_shop
            }
        }
    }

    private fun handleInstoreCheckoutUIAction(
        activity: MainActivity,
        handoff: Handoff
    ) {
        // A failed in-store checkout triggers no UI action.
        if (handoff.success) {
            with(activity) {
                // skip(1) then take(1) acts on exactly the second broadcast emission and ignores
                // all later ones. The subscription is made before the refresh below, so an
                // emission caused by that refresh is not missed. It is disposed on ON_DESTROY if
                // the emission never comes.
                walletRepository.broadcast
                    .skip(1)
                    .take(1)
                    .lifecycleSubscribe(Lifecycle.Event.ON_DESTROY) {
                        // Moves onboarding to SETUP_SCHEDULE once refreshed wallet data has
                        // arrived.
                        onboardingStageSubject.nextStage(OnboardingStage.SETUP_SCHEDULE)
                    }
            }

            activity.walletRepository.refresh()
            // Same 2000 ms delayed wallet web view refresh as after a bill payment.
            activity.launch {
                delay(2000)
                activity.get<PublishSubject<Unit>>(KoinName.WALLET_WEBVIEW_REFRESH.name).onNext(Unit)
            }
        }
    }
}
