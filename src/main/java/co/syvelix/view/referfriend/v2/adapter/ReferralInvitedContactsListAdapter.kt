/*
 * Shows referred contacts in a RecyclerView, sorted by invite status weight and then by name, and
 * fills each row's subtitle and buttons according to its status. Data arrives through submitData,
 * whose property setter sorts the list and redraws every row. For two of the statuses, a row shows
 * a button. Throttled clicks on that button push the row's contact onto one of the two subjects
 * the caller supplies. Each holder's click subscriptions are cleared whenever it is bound again.
 */
package co.syvelix.view.referfriend.v2.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.data.model.pojo.referfriend.ContactInfoModel
import co.syvelix.data.model.pojo.referfriend.ContactInviteStatus
import co.syvelix.util.logNonFatalException
import co.syvelix.util.spanText
import co.syvelix.util.throttle
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoContext
import org.koin.standalone.KoinComponent

class ReferralInvitedContactsListAdapter(private val inviteAgainClickSubject: PublishSubject<in ContactInfoModel>, private val inviteNotSentClickSubject: PublishSubject<in ContactInfoModel>
) : RecyclerView.Adapter<ContactsItemViewHolder>(), KoinComponent {

    private var contactsList: List<ContactInfoModel> = listOf()
        set(value) {
            // Sorting happens in the setter, so every assignment is stored in order. There is no
            // diffing, so notifyDataSetChanged redraws all rows.
            field = value.sortedWith(inviteStatusComparator)
            notifyDataSetChanged()
        }

    init {
        // Item ids are the row positions (see getItemId). An id therefore follows the slot, not
        // the contact, so after a re-sort the same id may show a different contact.
        setHasStableIds(true)
    }

    fun submitData(data: List<ContactInfoModel>) {
        contactsList = data
    }

    companion object {
        val inviteStatusComparator = object: Comparator<ContactInfoModel> {
            // A lower weight sorts first: weights 1 and 3 give 1 before 3. Equal weights fall back
            // to String.compareTo on name, which is case-sensitive, so "Zoe" sorts before "adam".
            override fun compare(p0: ContactInfoModel, p1: ContactInfoModel): Int =
                    p0.inviteStatus.weight.compareTo(p1.inviteStatus.weight).let {
                        if (it == 0) {
                            p0.name.compareTo(p1.name)
                        } else it
                    }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactsItemViewHolder {
        // The row view is built with Anko and is not attached to the parent here. The RecyclerView
        // attaches it itself.
        val ankoContext = AnkoContext.createReusable(parent.context, parent, false)
        val view = ContactItemUiImpl(ankoContext)
        return ContactsItemViewHolder(view.container, view)
    }

    override fun getItemCount(): Int = contactsList.size

    override fun onBindViewHolder(holder: ContactsItemViewHolder, position: Int) {
        // A recycled holder still has subscriptions from its previous contact. Clearing them first
        // stops clicks from emitting the wrong contact.
        holder.compositeDisposable.clear()
        contactsList[position].run {
            try {
                holder.container.apply {
                    // When expiry is null, INVITED and JOINED rows get no spanned subtitle from
                    // this method.
                    val expiry = metadata?.expiry
                    isClickable = false
                    holder.setDefault()
                    holder.setContactName(this@run.name)

                    holder.subLabelTv.apply {
                        visibility = View.VISIBLE
                        // These words are passed to spanText together with the subtitle string and
                        // a colour.
                        val statusInvited = "Invited"
                        val statusJoined = "Joined"

                        when (inviteStatus) {
                            ContactInviteStatus.INVITED -> {
                                expiry?.let {
                                    spanText(holder.subLabelTv, context.getString(R.string.referral_invited_status_invited_subtitle, it), statusInvited, R.color.zipYellow)
                                }
                            }
                            ContactInviteStatus.JOINED -> {
                                expiry?.let {
                                    spanText(holder.subLabelTv, context.getString(R.string.referral_invited_status_joined_subtitle, it), statusJoined, R.color.zipYellow)
                                }
                            }
                            ContactInviteStatus.CREDITED -> {
                                holder.setSelected(true, R.color.zipTeal)
                                text = context.getString(R.string.referral_invited_status_credited_subtitle)
                            }
                            ContactInviteStatus.ALREADY_INVITED, ContactInviteStatus.ALREADY_ZIP_USER -> {
                                text = context.getString(R.string.referral_invited_status_invite_not_sent_subtitle)
                                holder.setInviteNotSent()
                                // The map swaps the click event for this row's contact, so
                                // subscribers receive the contact itself.
                                holder.compositeDisposable += holder.inviteNotSentBtn.clicks()
                                        .throttle()
                                        .map { this@run }
                                        .subscribe(inviteNotSentClickSubject::onNext)
                            }
                            ContactInviteStatus.RE_INVITE -> {
                                holder.inviteAgainBtn.visibility = View.VISIBLE
                                text = context.getString(R.string.referral_invited_status_expired_subtitle)

                                holder.compositeDisposable += holder.inviteAgainBtn.clicks()
                                        .throttle()
                                        .map { this@run }
                                        .subscribe(inviteAgainClickSubject::onNext)
                            }
                            else -> {
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // The two literals are equal, so the else branch always runs. Any exception during
                // binding is logged, not rethrown.
                if ("production" != "production") {
                    throw e
                } else {
                    logNonFatalException(e)
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
