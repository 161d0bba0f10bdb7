/*
 * Shows a list of virtual cards in a RecyclerView and keeps it in step with a replaceable list.
 * Assigning virtualCards diffs the old list against the new one and sends only the changed
 * positions to the adapter. onBindViewHolder then fills one card: its details, its product
 * artwork, its text colours, the holder's name, one status line and an accessibility description
 * built last from the finished views. Cards whose account is null are not bound at all.
 */
package co.syvelix.view.shop.vcn

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.VirtualCard
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.util.UnsupportedAccountTypeException
import co.syvelix.util.readableNumberText
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.childrenRecursiveSequence
import org.jetbrains.anko.setTextColorResource

class ShopCardAdapter : RecyclerView.Adapter<ShopCardViewHolder>() {
    var virtualCards: List<VirtualCard> = emptyList()
        set(value) {
            // The diff must be taken from the old field before it is replaced, and dispatched
            // after, so that getItemCount already reports the new size when the notifications
            // arrive. calculateDiff runs synchronously on the calling thread.
            val diffResult = getDiffResult(field, value)
            field = value
            diffResult.dispatchUpdatesTo(this)
        }
    
    /**
     * Each call builds a new Anko view tree; the view holder reads every view through the UI
     * object it is handed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ShopCardViewHolder(ShopCardItemUIImpl(AnkoContext.Companion.createReusable(parent.context, parent, false)))
    
    override fun getItemCount() = virtualCards.size
    
    /**
     * The four getters load a fresh drawable on each bind; the !! throws if a resource cannot be
     * loaded.
     */
    private fun getCardImageZp(): Drawable = AppCompatResources.getDrawable(ZipApp.context, R.drawable.ic_single_use_card_zip_pay_bg_visa)!!
    private fun getCardImageZm(): Drawable = AppCompatResources.getDrawable(ZipApp.context, R.drawable.ic_single_use_card_zip_money_bg_visa)!!
    
    private fun getProductImageZp(): Drawable = AppCompatResources.getDrawable(ZipApp.context, R.drawable.ic_zip_pay_product_logo_dark)!!
    private fun getProductImageZm(): Drawable = AppCompatResources.getDrawable(ZipApp.context, R.drawable.ic_zip_money_product_logo_dark)!!
    
    override fun onBindViewHolder(holder: ShopCardViewHolder, position: Int) {
        virtualCards[position].apply {
            account?.let { virtualCardAccount ->
                val cardData = cardData
                val productType = virtualCardAccount.productType
                
                // The overlay is visible only while the card has not been generated.
                holder.cardOverlay.isGone = isGenerated
                
                // Card details may be unavailable; leave the fields as they are in that case
                try {
                    holder.cardNumberTV.text = cardData.displayCardNumber
                    holder.expireDateTV.text = cardData.displayExpiry
                    holder.cvvTV.text = cardData.displayCvv
                } catch (e: Exception) {
                
                }
                
                // Any product type other than these two throws out of onBindViewHolder.
                when (productType) {
                    ProductType.ZIP_PAY -> {
                        holder.cardImage.setImageDrawable(getCardImageZp())
                        holder.cardProductLogo.setImageDrawable(getProductImageZp())
                    }
                    ProductType.ZIP_MONEY -> {
                        holder.cardImage.setImageDrawable(getCardImageZm())
                        holder.cardProductLogo.setImageDrawable(getProductImageZm())
                    }
                    else -> throw UnsupportedAccountTypeException()
                }
                
                val darkTextViews = listOf(
                    holder.cardNumberTV,
                    holder.cvvTV,
                    holder.expireDateTV,
                    holder.limitedUseTv,
                    holder.nameTv
                )
                // nameTv appears in both lists; the light loop runs second, so its alpha of 0.5 is
                // the one that stays.
                darkTextViews.forEach { it.setTextColor(AppCompatResources.getColorStateList(it.context, R.color.zipNavy)) }
                
                val lightTextViews = listOf(
                    holder.cvvTitleTv,
                    holder.expireDateTitleTv,
                    holder.nameTv
                )
                lightTextViews.forEach {
                    it.setTextColor(AppCompatResources.getColorStateList(it.context, R.color.zipNavy))
                    it.alpha = 0.5f
                }
                
                // The formatted name is trimmed and treated as absent when blank, and in that case
                // the name view is hidden.
                val formattedName = ZipApp.context.getString(R.string.shops_single_use_card_name_format,
                                                             UserPreferences.userFirstName.orEmpty(),
                                                             UserPreferences.userLastName.orEmpty()).trim().takeIf { it.isNotBlank() }
                formattedName?.let {
                    holder.nameTv.text = it
                } ?: run {
                    holder.nameTv.visibility = View.GONE
                }
                
                when {
                    // Arrears take precedence over the lock. A locked account that also has
                    // arrears shows the overdue amount, and the balance shows only when neither
                    // applies.
                    virtualCardAccount.arrears != null -> {
                        holder.accountInfoTV.setTextColorResource(R.color.zipErrorRed_Dark)
                        holder.accountInfoTV.text = holder.itemView.context.getString(R.string.virtual_card_overdue_amount, displayOverdue)
                    }
                    virtualCardAccount.isLocked -> {
                        holder.accountInfoTV.setTextColorResource(R.color.zipErrorRed_Dark)
                        holder.accountInfoTV.text = holder.itemView.context.getString(R.string.virtual_card_locked)
                    }
                    else -> {
                        holder.accountInfoTV.setTextColorResource(R.color.zipLightGrey)
                        holder.accountInfoTV.text = holder.itemView.context.getString(R.string.virtual_card_fund_available, displayBalance)
                    }
                }
                
                // Accessibility description built from the readable text of every TextView on the card
                try {
                    // This runs after accountInfoTV is set, so the description ends with the
                    // current status line. reduce throws when the container holds no TextView; the
                    // catch then leaves the previous description in place.
                    holder.cardContainer.contentDescription =
                            if (isGenerated) {
                                ZipApp.context.getString(productType.stringRes) + " single-use card, " +
                                holder.cardContainer.childrenRecursiveSequence()
                                                     .filter { it is TextView }
                                                     .map { (it as TextView).readableNumberText }
                                                     .reduce { a, b -> "$a $b" } +
                                ", ${holder.accountInfoTV.text}"
                            } else {
                                ZipApp.context.getString(productType.stringRes) +
                                " single-use card which is not generated, ${holder.accountInfoTV.text}"
                            }
                } catch (e: Exception) {
                
                }
            }
        }
    }
    
    private fun getDiffResult(oldList: List<VirtualCard>, newList: List<VirtualCard>) = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        
        override fun getNewListSize() = newList.size
        
        // Items are matched by account id, so two cards whose accounts are both null count as the
        // same item.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].account?.id == newList[newItemPosition].account?.id
        
        // The generated flag, balance, arrears and lock state are compared, so a change to any of
        // them triggers a rebind.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]
            // Card number, expiry and CVV are not compared, so a change to those alone does not
            // rebind the row.
            return old.isGenerated == new.isGenerated &&
                   old.displayBalance == new.displayBalance &&
                   old.account?.arrears == new.account?.arrears &&
                   old.account?.isLocked == new.account?.isLocked
        }
    })
}
