/*
 * Shows the referral landing screen: it loads referrer details and invite intervals together, then
 * fills in the title, earnings, progress bar and invited-friends button, or shows an error state
 * with a retry button. The two buttons lead to the invite and invited-friends screens only after a
 * READ_CONTACTS check, using the `...WithPermissionCheck` functions that PermissionsDispatcher
 * generates from the annotated methods below. The shared ViewModel's `refreshReferralDataSubject`
 * starts every reload after the first. `isInviteFlowPermissions` records which button started the
 * check, so the same flow can resume after the user returns from the app settings screen. Loaded
 * results and refreshes wait until `userVisibilityEvents` emits true.
 */
package co.syvelix.view.referfriend.v2.views.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Lifecycle

import co.syvelix.R
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ReferrerDetailsResponse
import co.syvelix.util.AnkoMaterialAlertDialogBuilder
import co.syvelix.util.FragmentArgumentDelegate
import co.syvelix.util.animateTo
import co.syvelix.util.clickableText
import co.syvelix.util.get
import co.syvelix.util.isSuccessAndNotNull
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.ViewState
import co.syvelix.view.common.ViewStateManager
import co.syvelix.view.common.toDollarString
import co.syvelix.view.referfriend.v2.ReferralViewModel
import co.syvelix.view.referfriend.v2.views.home.widget.IconGroupItemAdapter
import co.syvelix.view.referfriend.v2.views.invite.ReferralInviteFragment
import co.syvelix.view.referfriend.v2.views.invited.InvitedFriendsFragment
import co.syvelix.view.webview.custom.ZipBasicNativeWebFragment

import com.jakewharton.rxbinding3.appcompat.navigationClicks

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.viewModelByClass
import org.koin.core.parameter.emptyParameterDefinition

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher generates `showInviteContactsWithPermissionCheck`,
 * `showInvitedFriendsWithPermissionCheck` and `onRequestPermissionsResult(requestCode,
 * grantResults)` for this class from the annotations below.
 */
@RuntimePermissions
class ReferralHomeFragment : AbstractFragment(), ReferralHomeUi by ReferralHomeUiImpl(), ViewStateManager {

    // Shared with the parent activity
    val vm: ReferralViewModel by viewModelByClass(
        ReferralViewModel::class,
        javaClass.name,
        null,
        { activity ?: error("Parent activity should not be null") },
        emptyParameterDefinition()
    )

    override val shouldHideBottomBar = true
    override val trackingPageName: String = "referral_landing"

    // Remembers which flow asked for the permission, so it can be resumed
    // when the user comes back from the app settings screen
    private var isInviteFlowPermissions: Boolean by FragmentArgumentDelegate()

    // Skips the next "NeverAskAgain" dialog right after the rationale dialog was shown
    private var isAfterRationaleDialogShown: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    override fun onStart() {
        super.onStart()
        // `doOnNext` sets the flag before the permission check runs, so a later `onActivityResult`
        // resumes the invite flow and not the invited-friends flow.
        sendInvitesBtn.trackedClicks()
            .doOnNext { isInviteFlowPermissions = true }
            .lifecycleSubscribe { showInviteContactsWithPermissionCheck() }

        invitedFriendsButtonContainer.trackedClicks()
            .doOnNext { isInviteFlowPermissions = false }
            .lifecycleSubscribe { showInvitedFriendsWithPermissionCheck() }

        val linkFull = requireContext().getString(R.string.refer_home_terms_and_conditions_clickable)
        termsAndConditionsTv.clickableText("Terms & Conditions apply", linkFull) {
            logEvent(label = "T&Cs")
            parentChildNav.fragmentSubject.onNext(
                ZipBasicNativeWebFragment.getInstance(
                    requireContext().getString(R.string.referral_terms_and_conditions),
                    ""
                )
            )
        }

        // Toolbar navigation clicks are passed to the activity's own back handling; a cast failure
        // throws if the host is not an AbstractActivity.
        toolbar.navigationClicks().lifecycleSubscribe {
            (requireActivity() as AbstractActivity).onBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is the first load; later reloads come only through `refreshReferralDataSubject`
        // below.
        fetchRefereeData()

        // Refresh requests are only handled once the page is visible to the user
        vm.refreshReferralDataSubject.delay { userVisibilityEvents.filter { it } }
            .lifecycleSubscribe {
                // Each emission runs a full reload, including the retry button's emission from the
                // error branch.
                fetchRefereeData()
            }
    }

    private fun fetchRefereeData() {
        setupViewState(ViewState.LOADING)

        // `zip` pairs the first result of each request, and `take(1)` keeps only that pair. The
        // `delay` then holds it until the page is visible, so the UI is not filled while hidden.
        Observables.zip(
            vm.fetchReferreeDetails(),
            vm.fetchInviteIntervals()
        )
            .take(1)
            .delay { userVisibilityEvents.filter { it } }
            .compositeLifecycleSubscribe("fetchingRefereeDisposable") {
                val (referrerResultResponse, inviteIntervalsResultResponse) = it
                // Both responses must succeed with a value; any other mix falls through to the
                // error state.
                if (referrerResultResponse.isSuccessAndNotNull() &&
                    inviteIntervalsResultResponse.isSuccessAndNotNull()
                ) {
                    val referrerResponse = referrerResultResponse.get()

                    setupViewState(ViewState.CONTENT)
                    setupHomeUi(referrerResponse.detailsResponse)
                    setupProgressBar(referrerResponse.detailsResponse, inviteIntervalsResultResponse.get())
                    setupInvitedFriendsButton(referrerResponse.detailsResponse, referrerResponse.contacts)
                } else {
                    // The first exception from a failed response is shown. If neither failed but
                    // one held no value, no exception exists, so the IllegalStateException
                    // fallback is used.
                    val result = listOf(referrerResultResponse, inviteIntervalsResultResponse)
                    val errorResponse = result.filter { it.isFailure }
                        .mapNotNull { it.exceptionOrNull() }.firstOrNull()
                        ?: IllegalStateException("Something went wrong fetching responses")

                    emptyStateViewUI.handleError(errorResponse)

                    // Retry clicks push into the refresh subject and do not call
                    // `fetchRefereeData` directly, so the reload still waits for visibility. This
                    // subscription is tied to ON_STOP.
                    emptyStateViewUI.actionButton.trackedClicks(label = "retry_clicked")
                        .lifecycleSubscribe(Lifecycle.Event.ON_STOP) {
                            vm.refreshReferralDataSubject.onNext(Unit)
                        }

                    setupViewState(ViewState.ERROR_STATE)
                }
            }
    }

    @VisibleForTesting
    fun setupHomeUi(response: ReferrerDetailsResponse) {
        // `toInt()` drops any fractional part before formatting; for example, a campaign amount of
        // 25.9 is shown as 25.
        val campaignAmount = response.campaignAmount.toInt().toDollarString()
        titleTv.text = requireContext().getString(R.string.refer_home_title, campaignAmount)
        bodyTv.text = requireContext().getString(R.string.refer_home_body, campaignAmount)

        with(response) {
            amountEarntEmojiTv.visibility = View.VISIBLE
            amountEarntTv.visibility = View.VISIBLE
            amountEarntTv.text = requireContext().getString(
                R.string.refer_home_earnt_label,
                amountEarned.toDollarString()
            )

            // Add no earnings animation
            if (amountEarned == 0.0) {
                // `startWith(0L)` sits after the `delay`, so the first shake runs at once and
                // later shakes follow every 5 seconds once visible. The keyed subscription is
                // disposed on ON_DESTROY.
                Observable.interval(5L, TimeUnit.SECONDS)
                    .delay { userVisibilityEvents.filter { it } } // Only emit if the page is visible to the users
                    .startWith(0L)
                    .compositeLifecycleSubscribe("referralHomeDollarEmojiDisposable", Lifecycle.Event.ON_DESTROY) {
                        val shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
                        amountEarntEmojiTv.startAnimation(shakeAnimation)
                    }
            }
        }
    }

    @VisibleForTesting
    fun setupInvitedFriendsButton(response: ReferrerDetailsResponse, contacts: List<ContactInfoModel>) {
        // The button appears only when validated referees exist. The icons, however, show the
        // first names from `contacts`, not from the referee list.
        if (response.getValidatedRefereeDetails().isNotEmpty()) {
            // The cast requires the list's adapter to be an IconGroupItemAdapter; any other
            // adapter throws ClassCastException here.
            invitedFriendsButtonContainer.visibility = View.VISIBLE
            (invitedFriendsIconGroupRv.adapter as IconGroupItemAdapter)
                .contactsList = (
                    contacts.map { it.firstName }
                )
        }
    }

    @VisibleForTesting
    fun setupProgressBar(referrerResponse: ReferrerDetailsResponse, invitesIntervals: List<Int>) {
        invitesProgressBar.visibility = View.VISIBLE

        // With zero or one interval, the bar is made visible but its max and progress are left as
        // they are.
        if (invitesIntervals.size > 1) {
            val successfulReferralCount = referrerResponse.successfulReferralCount

            // The next step is the smallest interval above the current count. For example,
            // intervals [3, 5, 10] with 4 referrals give 5. If no interval is larger, `last()` of
            // the unsorted list is used, so with 12 referrals and [3, 5, 10] the step is 10 and
            // progress goes past max.
            val nextStep = invitesIntervals.sorted().firstOrNull { interval ->
                interval > successfulReferralCount
            } ?: invitesIntervals.last()

            // Scaling by 1000 gives the animation finer steps; with 4 of 5, max is 5000 and the
            // bar animates to 4000 over one second.
            invitesProgressBar.max = nextStep * 1000
            invitesProgressBar.animateTo(successfulReferralCount * 1000, 1000L)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // This code arrives on return from the settings screen opened in
            // `onContactsPermissionNeverAskAgain`, and the permission check for the remembered
            // flow runs again.
            REFERRAL_PERMISSONS_RC -> {
                if (isInviteFlowPermissions) {
                    showInviteContactsWithPermissionCheck()
                } else {
                    showInvitedFriendsWithPermissionCheck()
                }
            }
        }
    }

    /**
     * The generated check calls this only once READ_CONTACTS is granted.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    fun showInviteContacts() {
        parentChildNav.fragmentSubject.onNext(ReferralInviteFragment())
    }

    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    fun showInvitedFriends() {
        parentChildNav.fragmentSubject.onNext(InvitedFriendsFragment())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This forwards to the generated dispatcher, which calls the matching `show...` method on
        // grant, or the never-ask-again handler on permanent denial.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    fun onContactsPermissionNeverAskAgain() {
        // Right after the rationale dialog, this dialog is skipped once and the flag is cleared,
        // so a later permanent denial shows it again.
        if (!isAfterRationaleDialogShown) {
            AnkoMaterialAlertDialogBuilder(requireContext()).apply {
                builder.setMessage(R.string.permission_request_contacts_rationale)
                builder.setTitle(R.string.permission_request_contacts_title_never_ask)
                positiveButton("SETTINGS") {
                    // This opens this app's details page in system settings; when the user comes
                    // back, the result comes to `onActivityResult` with REFERRAL_PERMISSONS_RC.
                    startActivityForResult(
                        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", ctx.packageName, null)),
                        REFERRAL_PERMISSONS_RC
                    )
                }
                negativeButton("CANCEL") { }
            }.show()
        } else {
            isAfterRationaleDialogShown = false
        }
    }

    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    fun onContactsPermissionShowRationale(request: PermissionRequest) {
        AnkoMaterialAlertDialogBuilder(requireContext()).apply {
            builder.setMessage(R.string.permission_request_contacts_rationale)
            builder.setTitle(R.string.permission_request_contacts_title)
            // `proceed()` sends the system permission request again, and `cancel()` ends this
            // attempt.
            positiveButton("OK") { request.proceed() }
            negativeButton("CANCEL") { request.cancel() }
        }.show()

        // The flag is set as soon as the dialog is shown, before the user picks either button.
        isAfterRationaleDialogShown = true
    }
}

/**
 * This request code ties the settings launch to its handling in `onActivityResult`.
 */
const val REFERRAL_PERMISSONS_RC = 55
