/*
 * Shows the contacts the user has already referred, using views built by the delegated
 * InvitedFriendsUiImpl. Each onStart installs a new list adapter that is handed two
 * PublishSubjects, which the adapter uses to report rows back to the fragment. The fragment
 * subscribes to the shared view model's list stream before asking it to fetch, so results
 * published during the fetch reach the adapter. An "invite again" row opens the send-invites
 * dialog, and a failed invite opens an info dialog, both through parentChildNav. Toolbar
 * navigation clicks go to the activity's back handling.
 */
package co.syvelix.view.referfriend.v2.views.invited

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.syvelix.R
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.util.logEvent
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.InfoDialogFragment
import co.syvelix.view.common.InfoDialogModel
import co.syvelix.view.referfriend.v2.ReferralViewModel
import co.syvelix.view.referfriend.v2.adapter.ReferralInvitedContactsListAdapter
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment
import co.syvelix.view.referfriend.v2.views.sendinvites.SendInvitesDialogFragment
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * contactsRv and toolbar come from the delegate, so they are only set once createView has run
 * inside onCreateView.
 */
class InvitedFriendsFragment : AbstractFragment(), InvitedFriendsUi by InvitedFriendsUiImpl() {

    companion object {
        fun getInstance() = InvitedFriendsFragment()
    }

    override val shouldHideBottomBar: Boolean = true

    // Shared with the referral home screen through the parent activity
    private val viewModel by sharedViewModel<ReferralViewModel>(name = ReferralHomeFragment::class.java.name)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = createView(AnkoContext.create(requireContext(), this))

    private val inviteAgainSubject = PublishSubject.create<ContactInfoModel>()
    private val inviteSentFailedSubject = PublishSubject.create<ContactInfoModel>()
    /**
     * Casts on every read, so this only works after onStart has assigned the adapter.
     */
    private val invitedListAdapter: ReferralInvitedContactsListAdapter
        get() = contactsRv.adapter as ReferralInvitedContactsListAdapter


    override fun onStart() {
        super.onStart()
        // A new adapter replaces the old one on every start, so rows are refilled only by the
        // stream and fetch below.
        contactsRv.adapter = ReferralInvitedContactsListAdapter(inviteAgainSubject, inviteSentFailedSubject)


        lifecycleSubscribe(viewModel.referredContactsListItemsSubject) { listItems ->
            invitedListAdapter.submitData(listItems)
        }
        // Called after the subscription above, so an emission triggered by this fetch is not
        // missed.
        viewModel.fetchReferredContacts()

        lifecycleSubscribe(inviteAgainSubject) {
            logEvent(
                    label = "invite again"
                )
            // Wraps the single contact in a one-element list for the dialog.
            parentChildNav.dialogFragmentSubject.onNext(SendInvitesDialogFragment.newInstance(listOf(it), false))
        }

        // This is the only subscription here with its own error handler, and it just logs the
        // throwable's message.
        lifecycleSubscribe(inviteSentFailedSubject, onError = { throwable ->
            Log.e("error", throwable.message)
        }, onNext = {
            val dialogModel = with(requireContext()) {
                InfoDialogModel(
                    emoji = "😅",
                    title = getString(R.string.referral_invite_not_sent_dialog_title),
                    body = getString(R.string.referral_invite_not_sent_dialog_body),
                    primaryButtonText = getString(R.string.failure_okay_got_it),
                    trackingPageName = "referral_contacts_invited_already"
                )
            }
            parentChildNav.dialogFragmentSubject.onNext(InfoDialogFragment.newInstance(dialogModel))
        })

        lifecycleSubscribe(toolbar.navigationClicks()) {
            (requireActivity() as AbstractActivity).onBackPressed()
        }
    }


    override val trackingPageName: String = "referral_invited"


}
