/*
 * Renders accounts as selectable rows in a RecyclerView, dimming and disabling any account that is
 * locked or has no available balance. Assigning the accounts property redraws every row. Tapping
 * an enabled row records an analytics action, marks that account as the only selected one,
 * redraws, and then passes the click to the optional listener. The checkmark, blue name and tinted
 * logo appear only in the subscription flow, and only after a tap, because hasUserSelected starts
 * false and only selectAccount sets it.
 */
package co.syvelix.sdk.intra.internal.ui.checkout

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView

import co.syvelix.sdk.core.internal.data.model.FlowType
import co.syvelix.sdk.core.internal.data.model.api.Account
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent
import co.syvelix.sdk.core.internal.helper.ext.ZipSDKTrackable
import co.syvelix.sdk.core.internal.helper.ext.clicks
import co.syvelix.sdk.core.internal.helper.ext.color
import co.syvelix.sdk.intra.R

internal class AccountAdapter(
    private val flowType: FlowType,
    private val listener: View.OnClickListener? = null
) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>(), ZipSDKTrackable {
    /**
     * Stays false until the first tap, so an account that arrives already marked selected gets no
     * highlight on first display.
     */
    private var hasUserSelected = false
    override val trackingPage: ZipSDKAnalyticEvent.Page = ZipSDKAnalyticEvent.Page.ACCOUNT_SELECTOR_PAGE
    var accounts: List<Account> = emptyList()
        set(value) {
            field = value
            // Redraws every row because any account's flags may differ in the new list.
            notifyDataSetChanged()
        }

    /**
     * Item id is the account id's hash widened to Long, so two different ids can map to the same
     * item id.
     */
    override fun getItemId(position: Int): Long = accounts[position].id.hashCode().toLong()

    private fun selectAccount(accountId: String) {
        // Mutates the Account objects in place: every account whose id matches becomes selected
        // and all others are cleared, so the caller's list sees the change too.
        accounts.forEach {
            it.selected = (it.id == accountId)
        }
        hasUserSelected = true
        // A full redraw is needed because turning on hasUserSelected can change the highlight of
        // every row, not just the old and new selections.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AccountViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.co_syvelix_layout_account,
                parent,
                false
            )
        )

    override fun getItemCount() = accounts.size

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val account: Account = accounts[position]
        val locked = account.isLocked
        val hasAvailableBalance = account.hasAvailableBalance
        // A locked account with funds is disabled, and so is an unlocked account with no available
        // balance; only unlocked accounts with balance stay tappable.
        val disabled = (locked || !hasAvailableBalance)
        val isHighlightEnabled = (flowType == FlowType.SUBSCRIPTION && hasUserSelected)

        holder.itemView.context.apply {
            holder.itemView.updatePadding(
                top = resources.getDimensionPixelSize(R.dimen.co_syvelix_margin_large),
                bottom = resources.getDimensionPixelSize(R.dimen.co_syvelix_margin_large)
            )

            holder.itemView.isEnabled = !disabled

            holder.overlayView.isVisible = disabled

            // Shows the checkmark only when highlighting is on and this enabled account is the
            // selected one.
            holder.checkedIV.isVisible = isHighlightEnabled && account.selected && !disabled

            // A null productType or displayName leaves the name text null; for example, a locked
            // account with display name "X" shows "X on hold".
            holder.accountNameTV.text = account.productType?.displayName?.let {
                if (account.isLocked) {
                    "$it on hold"
                } else {
                    it
                }
            }

            // When highlighting is off, the text color is not set here at all.
            if (isHighlightEnabled) {
                holder.accountNameTV.setTextColor(
                    color(
                        when {
                            account.selected && !disabled -> R.color.co_syvelix_zipActiveBlue
                            else -> R.color.co_syvelix_zipNavy
                        }
                    )
                )
            }

            // The balance is interpolated as-is, so a balance of 120.5 shows as "$120.5
            // available".
            holder.accountBalanceTV.text = "\$${account.availableBalance} available"
            // Reset on every bind because holders are reused for other positions.
            holder.notEnoughFundsTV.isVisible = false

            // Locked takes priority, so a locked account with no balance shows the locked text and
            // no not-enough-funds line.
            when {
                account.isLocked -> holder.accountBalanceTV.text =
                    getString(R.string.co_syvelix_account_locked_text)

                !hasAvailableBalance -> {
                    holder.notEnoughFundsTV.text =
                        getString(R.string.co_syvelix_account_not_enough_balance_text)
                    holder.notEnoughFundsTV.isVisible = true
                }
            }

            if (!disabled) {
                if (isHighlightEnabled) {
                    // Tints the logo blue for the selected account and clears the tint on the
                    // others.
                    holder.logoIV.backgroundTintList = when {
                        account.selected -> ColorStateList.valueOf(color(R.color.co_syvelix_zipActiveBlue))
                        else -> null
                    }
                }

                // Order matters: the action is tracked, the selection is updated and redrawn, and
                // only then does the listener run, so it sees the new selected flags.
                holder.itemView.clicks {
                    // Page and action keep their default values
                    trackUserAction(
                        label = "Selected ${account.productType?.displayName ?: "unknown account"}"
                    )
                    selectAccount(account.id)
                    listener?.onClick(it)
                }
            }
        }
    }

    /**
     * Each view is looked up on first access and then cached for the life of the holder.
     */
    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoIV: ImageView by lazy { itemView.findViewById(R.id.iv_checkout_zip_logo) }
        val accountNameTV: TextView by lazy { itemView.findViewById(R.id.tv_checkout_zip_account_name) }
        val accountBalanceTV: TextView by lazy { itemView.findViewById(R.id.tv_checkout_zip_account_balance) }
        val notEnoughFundsTV: TextView by lazy {
            itemView.findViewById(R.id.tv_checkout_zip_account_no_funds_description)
        }
        val checkedIV: ImageView by lazy { itemView.findViewById(R.id.iv_checkout_checked) }
        val overlayView: View by lazy { itemView.findViewById(R.id.view_checkout_account_overlay) }
    }
}
