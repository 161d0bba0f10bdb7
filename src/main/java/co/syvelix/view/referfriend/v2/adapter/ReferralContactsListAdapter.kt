/*
 * Shows referral contacts, sorted by name, as RecyclerView rows and sends row taps to one of two
 * subjects depending on each contact's invite status. Callers push data through submitContactList
 * and submitSelectedList, and each stores its list and asks for a full rebind. onBindViewHolder
 * then rebuilds a row from scratch: it sets the subtitle, name, selection and disabled look, and
 * finally a fresh click subscription kept in the holder's disposable set.
 */
package co.syvelix.view.referfriend.v2.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.syvelix.BuildConfig
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.pojo.referfriend.ContactInfoEmail
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ContactInfoPhone
import co.syvelix.data.model.pojo.referfriend.ContactInviteStatus
import co.syvelix.util.emphasiseText
import co.syvelix.util.logNonFatalException
import co.syvelix.util.throttleClicks

import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class ReferralContactsListAdapter(
        private val itemClickSubject: PublishSubject<in ContactInfoModel>,
        private val inviteNotSentClickSubject: PublishSubject<in ContactInfoModel>
) : RecyclerView.Adapter<ContactsItemViewHolder>(), KoinComponent {

    companion object {
        /**
         * String.compareTo compares character codes, so the order is case-sensitive: "Zoe" sorts
         * before "adam" because 'Z' comes before 'a'.
         */
        val contactListComparator = Comparator<ContactInfoModel> { t1, t2 ->
            t1.name.compareTo(t2.name)
        }
    }

    private var contactsList: List<ContactInfoModel> = emptyList()

    private var selectedContacts: List<ContactInfoModel> = emptyList()
    /**
     * Maps contactDetails to its sorted index. Contacts sharing contactDetails share one entry,
     * holding the later index, so ids come from the position instead.
     */
    private val positionMap = mutableMapOf<String, Long>()

    /**
     * When true, each bound row not in selectedContacts is drawn disabled.
     */
    private var disableUnselected = false

    init {
        // Stable ids let RecyclerView match rows across notifyDataSetChanged, and getItemId
        // supplies them.
        this.setHasStableIds(true)
    }

    private fun setContactsList(value: List<ContactInfoModel>) {
        // Sorting comes before indexing so the indexes follow the displayed order.
        contactsList = value.sortedWith(contactListComparator)
        contactsList.forEachIndexed { index, contactInfoModel ->
            positionMap[contactInfoModel.contactDetails] = index.toLong()
        }
        notifyDataSetChanged()
    }

    private fun setSelectedContacts(value: List<ContactInfoModel>) {
        selectedContacts = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactsItemViewHolder, position: Int) {
        val contactItem = contactsList[position]

        val theContainer = holder.container
        // Only phone and email contacts get a subtitle; other ContactInfoModel types fall through
        // the when untouched.
        try {
            when (contactItem) {
                is ContactInfoPhone -> setSubtitle(
                        R.string.referral_contact_item_phone_subtitle,
                        contactItem.phoneNumber,
                        holder.subLabelTv,
                        theContainer
                )
                is ContactInfoEmail -> setSubtitle(
                        R.string.referral_contact_item_email_subtitle,
                        contactItem.email,
                        holder.subLabelTv,
                        theContainer
                )
            }
        } catch (e: Exception) {
            // Outside the production flavor a subtitle failure crashes so it is seen during
            // development. In production it is logged and the row still binds.
            if (BuildConfig.FLAVOR != "production") {
                throw e
            } else {
                logNonFatalException(e)
            }
        }

        // Membership uses the model's equals and scans the whole selected list on every bind.
        val isSelected = contactItem in selectedContacts
        val inviteStatus = contactItem.inviteStatus

        // Holders are reused, so the reset comes first and a row never keeps the look of its
        // previous contact. Disabled styling comes last and applies only to unselected rows.
        holder.setDefault()

        holder.setContactName(contactItem.name)
        holder.setSelected(isSelected)

        if (disableUnselected && !isSelected) {
            holder.setDisabled()
        }

        // Clearing drops the previous contact's subscriptions but leaves the set usable. Without
        // it, a reused row would also emit its old contact. Doing this before the when also leaves
        // invited rows with no handler.
        holder.compositeDisposable.clear()
        when (inviteStatus) {
            ContactInviteStatus.UNKNOWN, ContactInviteStatus.CAN_INVITE, ContactInviteStatus.RE_INVITE -> {
                // Taps are throttled, mapped to this row's contact and forwarded to
                // itemClickSubject.
                holder.compositeDisposable += holder.container.throttleClicks()
                        .map { contactItem }
                        .subscribe { itemClickSubject.onNext(it) }

            }
            // Invited, joined and credited rows get the invited look and no click handler, so
            // tapping them does nothing.
            ContactInviteStatus.INVITED, ContactInviteStatus.JOINED, ContactInviteStatus.CREDITED -> {
                holder.setInvited()
            }
            // These rows route their taps to inviteNotSentClickSubject instead of
            // itemClickSubject.
            ContactInviteStatus.ALREADY_INVITED, ContactInviteStatus.ALREADY_ZIP_USER -> {
                holder.setInvitedNotSentContacts()
                holder.compositeDisposable += holder.container.throttleClicks()
                        .map { contactItem }
                        .subscribe { inviteNotSentClickSubject.onNext(it) }
            }
        }
    }

    override fun getItemCount(): Int = contactsList.size

    override fun getItemId(position: Int): Long {
        // The id is the row's index in the sorted list, so each row has its own id.
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsItemViewHolder {
        // Each row's views come from ContactItemUiImpl over a reusable AnkoContext. Its container
        // becomes the item view.
        val ui = ContactItemUiImpl(
                AnkoContext.createReusable(
                        parent.context,
                        parent
                )
        )
        return ContactsItemViewHolder(ui.container, ui)
    }

    fun submitContactList(contactsList: List<ContactInfoModel>) {
        setContactsList(contactsList)
    }

    /**
     * A call that omits the flag leaves unselected rows enabled on the next bind.
     */
    fun submitSelectedList(selectedContacts: List<ContactInfoModel>, disableUnselected: Boolean = false) {
        setSelectedContacts(selectedContacts)
        this.disableUnselected = disableUnselected
    }
}

/**
 * Fills the string resource with value for the shown subtitle. It also fills the same resource
 * with an empty string, which leaves only the fixed wording, and passes both to emphasiseText with
 * the font name. For example, a template "Phone: %1$s" with "0400" gives "Phone: 0400" and "Phone:
 * ".
 */
fun setSubtitle(stringRes: Int, value: String, textView: TextView, view: View) {
    ZipApp.context.getString(stringRes, value).let { subtitle ->
        emphasiseText(textView, subtitle, view.context.getString(stringRes, ""), "rubik_medium")
    }
}
