/*
 * Shows the referral contacts screen, where the user searches contacts, selects some and opens a
 * send-invites dialog. The views come from the delegated ReferralInviteUi, which is built in
 * onCreateView. onViewCreated then attaches the adapter, wires the view model's subjects and the
 * click streams, and starts the contact fetch last. The view model is shared with the home screen.
 * Selection changes drive the adapter, the send button's label and visibility, the list's bottom
 * margin and the maximum-selection label.
 */
package co.syvelix.view.referfriend.v2.views.invite

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.marginLeft
import androidx.core.view.marginRight
import androidx.core.view.marginTop
import co.syvelix.R
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.util.resolvePluralisedString
import co.syvelix.util.setMargins
import co.syvelix.view.base.AbstractActivity
import co.syvelix.view.base.AbstractFragment
import co.syvelix.view.common.InfoDialogFragment
import co.syvelix.view.common.InfoDialogModel
import co.syvelix.view.referfriend.v2.ReferralViewModel
import co.syvelix.view.referfriend.v2.adapter.ReferralContactsListAdapter
import co.syvelix.view.referfriend.v2.views.home.ReferralHomeFragment
import co.syvelix.view.referfriend.v2.views.sendinvites.SendInvitesDialogFragment
import com.jakewharton.rxbinding3.appcompat.navigationClicks
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.dip
import org.koin.androidx.viewmodel.ext.android.viewModelByClass

/**
 * View properties are delegated to ReferralInviteUiImpl and exist only once createView has run in
 * onCreateView, so they must not be touched before that.
 */
class ReferralInviteFragment : AbstractFragment(), ReferralInviteUi by ReferralInviteUiImpl() {

    // Activity-scoped view model, keyed by the home fragment's class name
    private val viewModel: ReferralViewModel by viewModelByClass(
            clazz = ReferralViewModel::class,
            key = ReferralHomeFragment::class.java.name,
            from = { activity ?: throw IllegalStateException("Parent activity should not be null") }
    )
    override val trackingPageName: String = "referral_contacts"
    override val shouldHideBottomBar: Boolean = true

    /**
     * Owned by this fragment: the adapter pushes contacts into it, and the subscription below
     * turns each one into an already-invited dialog.
     */
    private val inviteNotSentClickSubject: PublishSubject<ContactInfoModel> = PublishSubject.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = requireContext().run {
        createView(AnkoContext.create(ctx = this, owner = this@ReferralInviteFragment))
    }

    /**
     * The cast throws if called before onViewCreated assigns the adapter.
     */
    private fun getContactsListAdapter() = contactsRv.adapter as ReferralContactsListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contactsRv.adapter = ReferralContactsListAdapter(
            itemClickSubject = viewModel.itemClickSubject,
            inviteNotSentClickSubject = inviteNotSentClickSubject,
        )
        // Called before the subscriptions and before fetchContactsData, so any reset happens ahead
        // of the new fetch.
        viewModel.clear()

        lifecycleSubscribe(
            viewModel.contactListItemsSubject,
        ) {
            getContactsListAdapter().submitContactList(it)
        }

        lifecycleSubscribe(
            viewModel.selectedListItemsSubject,
        ) {
            // The same hasMaxiumumSelections flag also sets the maximum label's visibility in
            // updateButtonUI, so the list and label stay in step.
            getContactsListAdapter().submitSelectedList(it, viewModel.hasMaxiumumSelections)
            updateButtonUI(it)
        }

        lifecycleSubscribe(
            inviteNotSentClickSubject,
        ) {
            requireContext().run {
                val title = getString(R.string.referral_invite_friend_already_invited_title)
                val body = getString(R.string.referral_invite_friend_already_invited_body)
                val buttonText = getString(R.string.failure_okay_got_it)

                parentChildNav.dialogFragmentSubject.onNext(
                    InfoDialogFragment.newInstance(
                        InfoDialogModel(
                            emoji = "\uD83D\uDE05",
                            title = title,
                            body = body,
                            primaryButtonText = buttonText,
                            trackingPageName = "referral_contacts_invited_already",
                        ),
                    ),
                )
            }
        }

        // The tracked value is read once, when this subscription is created, not on each click.
        lifecycleSubscribe(
            sendInvitesBtn.trackedClicks(
                    label = "send invites",
                    value = viewModel.selectedContacts.size
            )
        ) {
            // The dialog gets the view model's selectedContacts as they are at click time.
            parentChildNav.dialogFragmentSubject.onNext(
                    SendInvitesDialogFragment.newInstance(
                            viewModel.selectedContacts
                    )
            )
        }

        // Toolbar back is routed through the activity's back handling, the same as the system back
        // button.
        lifecycleSubscribe(toolbar.navigationClicks()) {
            (requireActivity() as AbstractActivity).onBackPressed()
        }

        setupSearchSubscription()

        // Runs after every subscription is attached, so data produced by the fetch has its
        // consumers in place.
        viewModel.fetchContactsData()
    }

    private fun setupSearchSubscription() {
        searchET.addTextChangedListener(object : TextWatcher {
            // Each edit emits the whole current text, so clearing the field emits an empty term; a
            // null Editable is skipped.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    viewModel.searchTermSubject.onNext(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    /**
     * Both labels are formatted with the count, and resolvePluralisedString chooses between them
     * by that count. With an empty selection the button is hidden and no label is built.
     */
    private fun updateButtonUI(selectedContacts: List<ContactInfoModel>) {
        if (selectedContacts.isNotEmpty()) {
            val selectionSingleFormat = requireContext().getString(R.string.referral_send_single_invite_button_label, selectedContacts.size)
            val selectionMultipleFormat = requireContext().getString(R.string.referral_send_invites_button_label, selectedContacts.size)
            sendInvitesBtn.text = resolvePluralisedString(
                    count = selectedContacts.size,
                    single = selectionSingleFormat,
                    plural = selectionMultipleFormat,
            )
            sendInvitesBtn.visibility = View.VISIBLE
            // The left, top and right margins are read back unchanged, and only the bottom
            // switches between 8dp with the button shown and 0 with it gone.
            contactsRv.setMargins(contactsRv.marginLeft, contactsRv.marginTop, contactsRv.marginRight, requireActivity().dip(8))
        } else {
            sendInvitesBtn.visibility = View.GONE
            contactsRv.setMargins(contactsRv.marginLeft, contactsRv.marginTop, contactsRv.marginRight, requireActivity().dip(0))
        }
        maximumTextLabelTv.isVisible = viewModel.hasMaxiumumSelections
        // The label text is set on every update, even while the label is hidden.
        val maximumReferralSelectionText = requireContext().getString(R.string.referral_maximum_invites_label, viewModel.MAXIMUM_SELECTED)
        maximumTextLabelTv.text = maximumReferralSelectionText
    }
}
